package com.galnotra.sdk;

/**
 * Stand-in for the Facebook SDK's result callback (called by a short name).
 */
public interface hf {

    void onSuccess(Object result);

    void onCancel();

    void onError(hi error);
}
