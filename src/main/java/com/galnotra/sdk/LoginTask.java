package com.galnotra.sdk;

import android.content.Intent;

/**
 * Receives the activity results of one third-party flow while registered with SdkContext;
 * release ends the flow.
 */
public abstract class LoginTask {

    protected final String threadId;

    protected LoginTask(String threadId) {
        this.threadId = threadId;
    }

    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void release();
}
