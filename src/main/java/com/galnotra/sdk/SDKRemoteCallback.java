package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Result of one SDK call that reports back to the game, such as an app invite.
 */
public abstract class SDKRemoteCallback {

    public abstract void onCallback(boolean success, int errCode, Bundle params);

    public final void onResult(boolean success, int errCode, Bundle params) {
        onCallback(success, errCode, params);
    }
}
