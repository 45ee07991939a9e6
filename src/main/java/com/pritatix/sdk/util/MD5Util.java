/*
 * Hex-encodes the MD5 digest of UTF-8 text as 32 lowercase characters.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes at two digits, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "MD5 异常", e);
            // A null input also lands here, so the result is "" rather than an exception.
            return "";
        }
    }
}
