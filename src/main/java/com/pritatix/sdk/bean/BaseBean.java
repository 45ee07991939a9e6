/*
 * Common status and message fields of server replies; objToStr serializes the whole runtime
 * object, subclass fields included, with Gson.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

public class BaseBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public String objToStr() {
        return new Gson().toJson(this);
    }
}
