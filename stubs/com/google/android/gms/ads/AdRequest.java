package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad request and its builder; it only keeps the test device.
 */
public class AdRequest {

    final String testDevice;

    private AdRequest(String testDevice) {
        this.testDevice = testDevice;
    }

    /** The request builder. */
    public static class Builder {
        private String testDevice;

        public Builder addTestDevice(String device) {
            // Keeps only the last; AdMob keeps every added device.
            testDevice = device;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
