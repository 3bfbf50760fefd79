package com.facebook;

/**
 * Stand-in for the Facebook SDK's result callback.
 */
public interface FacebookCallback {

    void onSuccess(Object result);

    void onCancel();

    void onError(FacebookException error);
}
