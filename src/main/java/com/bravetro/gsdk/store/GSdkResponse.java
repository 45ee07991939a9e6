/*
 * Plain response holder with an integer code and a data string.
 */
package com.bravetro.gsdk.store;

public class GSdkResponse {
    public int code;
    public String data;
}
