package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad request and its builder; it only keeps the test device.
 */
public class c_2 {

    final String testDevice;

    private c_2(String testDevice) {
        this.testDevice = testDevice;
    }

    /** The request builder. */
    public static class a_2 {
        private String testDevice;

        public a_2 b(String device) {
            testDevice = device;
            return this;
        }

        public c_2 a() {
            return new c_2(testDevice);
        }
    }
}
