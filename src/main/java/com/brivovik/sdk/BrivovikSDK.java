package com.brivovik.sdk;

/**
 * Carrier authentication over the device's cellular connection.
 */
public class BrivovikSDK {
    private final BrivovikSDKImpl mImpl;

    public BrivovikSDK(BrivovikOptions options) {
        mImpl = new BrivovikSDKImpl(options);
    }

    /** Blocks for up to 15 seconds while the cellular IP is looked up. */
    public boolean isAuthenticationPossible() {
        return mImpl.isAuthenticationPossible();
    }

    /** Blocks for up to 15 seconds; null when no cellular IP was found. */
    public String getDeviceCellularIP() {
        return mImpl.getDeviceCellularIP();
    }

    public void authenticate(String url, IResultCallback result) {
        mImpl.authenticate(url, result);
    }
}
