/*
 * Result object for login, logout and quit replies that has setters but no getters, so its content
 * leaves it only through serialization such as BaseBean.objToStr. All fields are strings,
 * including numeric-looking ones such as age and timestamp, while status and message come from
 * BaseBean.
 */
package com.pritatix.sdk.bean;

/**
 * 登录、注销、退出时回调给游戏的结果
 */
public class LoginBackBean extends BaseBean {
    private String memo;
    private String userId;
    private String userName;
    private String channelNo;
    private String game;
    private String statusCode;
    private String bind;
    private String token;
    private String timestamp;
    /**
     * Unlike UserBean, adult and age are strings here, so copying from a UserBean needs its int
     * age converted to a String.
     */
    private String adult;
    private String age;
    private String registTime;
    private String isGuest;

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }
}
