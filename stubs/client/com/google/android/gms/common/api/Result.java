package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API call result.
 */
public interface Result {

    Status getStatus();
}
