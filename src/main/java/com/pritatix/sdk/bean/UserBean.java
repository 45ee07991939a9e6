/*
 * Account data filled by parsing the login reply with JsonUtil, plus a few values the SDK sets
 * afterwards. PritatixSdkUser sets loginMode on every accepted reply and, for typed logins, copies
 * the entered password into userpwd over whatever was parsed; sid and token are what an automatic
 * login sends back. Several fields have getters only, so they are filled solely by parsing.
 */
package com.pritatix.sdk.bean;

/**
 * 账号信息，登录接口返回的用户数据
 */
public class UserBean extends BaseBean {
    private String username;
    /**
     * Holds the password the player typed; a typed login sends it as the password parameter.
     */
    private String userpwd;
    private String sid;
    private String token;
    private String key;
    private String bind;
    private String userId;
    private String isFast;
    /**
     * Compared with 1 after login to decide whether the login counts as a registration; any other
     * value counts as not registering.
     */
    private int isRegister;
    private String realNameAuth;
    private String reAuthTip;
    private int isSetPwd;
    /**
     * Selects the login route: TAP_LOGIN_MODE sends userId as channelUid, other modes send
     * username and password, unless the login is automatic.
     */
    private String loginMode;
    private String game;
    private String channelNo;
    private String timestamp;
    private String adult;
    /**
     * An int here but a String in LoginBackBean.
     */
    private int age;
    private String registTime;
    private String showProtocol;
    private String noticeId;
    /**
     * Getter only, like several fields here, so it is set solely by parsing the reply.
     */
    private int userDestroyStatus;
    private String warnEndDate;
    private String warnCount;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public String getRealNameAuth() {
        return realNameAuth;
    }

    public String getReAuthTip() {
        return reAuthTip;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public String getShowProtocol() {
        return showProtocol;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public int getUserDestroyStatus() {
        return userDestroyStatus;
    }

    public String getWarnEndDate() {
        return warnEndDate;
    }

    public void setWarnEndDate(String warnEndDate) {
        this.warnEndDate = warnEndDate;
    }

    public String getWarnCount() {
        return warnCount;
    }

    public void setWarnCount(String warnCount) {
        this.warnCount = warnCount;
    }
}
