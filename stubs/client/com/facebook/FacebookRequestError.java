package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph request error.
 */
public final class FacebookRequestError {

    private final String mMessage;

    public FacebookRequestError(String message) {
        mMessage = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return mMessage;
    }
}
