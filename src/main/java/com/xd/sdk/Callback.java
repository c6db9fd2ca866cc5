/*
 * Two-outcome hook; each caller decides what the arguments hold.
 */
package com.xd.sdk;

/**
 * Outcome of an asynchronous step. The arguments depend on the caller.
 */
public interface Callback {
    void onSuccess(Object... args);

    void onFailure(Object... args);
}
