package com.amazon.device.ads;

/**
 * Stand-in for Amazon's ad registration: it keeps the app key, this network's id.
 */
public class AdRegistration {

    static String appKey = "";

    public static void setAppKey(String key) {
        appKey = key;
    }
}
