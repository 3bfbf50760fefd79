package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

import com.galvadex.jijiagpob.R;

/**
 * Shows the message for an SDK or server error code.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void handle(Context context, int errorCode) {
        ToastUtils.makeText(context, context.getString(R.string.lilith_sdk_err_code, errorCode), Toast.LENGTH_SHORT).show();
    }
}
