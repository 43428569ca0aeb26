package com.zalverel.interfaces;

/**
 * Tells whether the screen that asked for an ad is still added.
 */
public interface IsAddedInteface {

    boolean isFragmentAdded();
}
