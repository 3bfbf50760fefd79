/*
 * Base for background jobs: subclasses do the work in compute, and run, the Runnable entry point,
 * calls it once, ignores its result and catches any Exception so none reaches the executing
 * thread.
 */
package com.galnotra.sdk;

import java.io.IOException;

import org.json.JSONException;

public abstract class Task<T> implements Runnable {
    private Callback<T> callback;

    public abstract T compute() throws IOException, JSONException;

    @Override
    public void run() {
        try {
            this.compute();
            if (callback != null) {
                Callback<T> current = callback;
            }
        } catch (Exception e) {
            if (callback != null) {
                Callback<T> current = callback;
            }
        } finally {
            if (callback != null) {
                Callback<T> current = callback;
            }
        }
    }

    public interface Callback<T> {
        void onStart();

        void onSuccess();

        void onFailure();
    }
}
