/*
 * Encrypts and decrypts short strings with AES in ECB mode under one key, carrying the ciphertext
 * as single-line Base64. Both methods build a fresh Cipher per call from the same KEY and
 * TRANSFORMATION, so text from encrypt only decrypts while the two constants match.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地账号名的加密：AES/ECB + Base64，同一明文总得到同一密文，数据库按密文比较
 */
public class AesUtil {
    private static final String KEY = "pritatix@sdk#key";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "AES加密异常", e);
            // Any failure, a null input included, is logged and the input comes back unchanged, so
            // encrypt(null) returns null.
            return text;
        }
    }

    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "AES解密异常", e);
            // Text that is not Base64, or was not made with this key, ends here and is returned as
            // given.
            return text;
        }
    }
}
