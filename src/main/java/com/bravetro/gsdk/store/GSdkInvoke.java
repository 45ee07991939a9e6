/*
 * Callback taking a JSON string and answering with a boolean.
 */
package com.bravetro.gsdk.store;

public interface GSdkInvoke {
    boolean Invoke(String jsonStr);
}
