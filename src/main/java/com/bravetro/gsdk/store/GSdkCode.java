/*
 * Two-value result code, either Success or Fail.
 */
package com.bravetro.gsdk.store;

public enum GSdkCode {
    Success,
    Fail
}
