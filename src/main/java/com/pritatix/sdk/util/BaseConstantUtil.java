/*
 * Status codes compared against server replies, "1" for success and "2" for failure, plus a salt.
 */
package com.pritatix.sdk.util;

public class BaseConstantUtil {
    public static final String STATUS_SUCCESS = "1";
    public static final String STATUS_FAIL = "2";
    /* 支付防沉迷校验token的盐 */
    public static final String G_1 = "pt#wallow@2020";
}
