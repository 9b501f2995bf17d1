package com.belvidex.BodyMind.library.tokenObserver;

/**
 * A registration covers one refresh only; register again to hear the next one.
 */
public interface TokenObserver {
    // 1 when a new access token was stored, anything else when the refresh failed.
    void onTokenChange(Integer result);
}
