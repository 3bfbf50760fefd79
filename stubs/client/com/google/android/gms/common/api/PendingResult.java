package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' pending result; the result is already there.
 */
public final class PendingResult {

    private final Result mResult;

    public PendingResult(Result result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback callback) {
        callback.onResult(mResult);
    }
}
