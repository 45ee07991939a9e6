/*
 * Callback with no arguments and no result, run through Invoke.
 */
package com.bravetro.gsdk.store;

public interface GHandler {
    void Invoke();
}
