/*
 * Resource names as strings, for lookup by name through ResUtil.
 */
package com.pritatix.sdk.constant;

/**
 * 资源名称，配合ResUtil按名称查找资源
 */
public final class ResId {
    public static final class string {
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
    }
}
