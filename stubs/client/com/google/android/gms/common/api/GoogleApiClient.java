package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' API client.
 */
public final class GoogleApiClient {

    private boolean mConnected = true;

    public GoogleApiClient(Context context) {
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }
}
