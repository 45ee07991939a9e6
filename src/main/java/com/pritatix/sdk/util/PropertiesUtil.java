/*
 * Loads the properties resource through the class loader on the first lookup, then answers every
 * later key from that cached copy.
 */
package com.pritatix.sdk.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取随SDK发布的配置文件pritatix_sdk.properties
 */
public class PropertiesUtil {
    private static final String FILE = "pritatix_sdk.properties";
    private static Properties properties;

    public static synchronized String getPropertiesValue(String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(FILE)) {
                if (in != null) {
                    loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取配置文件失败", e);
            }
            // The result is cached even when the resource is missing or reading failed. Lookups
            // then return null for every key, and the file is never read again.
            properties = loaded;
        }
        return properties.getProperty(key);
    }
}
