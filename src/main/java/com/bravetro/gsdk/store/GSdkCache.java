/*
 * Plain holder pairing a cache name with its JSON text.
 */
package com.bravetro.gsdk.store;

public class GSdkCache {
    public String name;
    public String json;
}
