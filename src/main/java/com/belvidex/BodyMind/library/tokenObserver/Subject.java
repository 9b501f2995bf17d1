/*
 * Lets an observer register for the next access token result.
 */
package com.belvidex.BodyMind.library.tokenObserver;

public interface Subject {
    void registerObserver(TokenObserver observer);
}
