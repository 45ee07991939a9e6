/*
 * Single-method callback through which the engine hands a reply's JSON string to callers.
 */
package com.bravetro.gsdk;

public interface GSdkCallback {
   void OnResult(String res);
}
