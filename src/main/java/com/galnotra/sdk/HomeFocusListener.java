/*
 * Focus listener for the home search input that logs a "user.clicked.search" metrics event each
 * time the field gains focus. Losing focus logs nothing.
 */
package com.galnotra.sdk;

import android.view.View;

import com.teldevo.support.activity.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class HomeFocusListener implements View.OnFocusChangeListener {
    final HomeActivity activity;

    public HomeFocusListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            try {
                MetricsLogger.getInstance();
                JSONObject extra = new JSONObject();
                // JSONObject.put returns the same object, so the event goes straight to the
                // logger. A JSONException here is printed and the event is dropped.
                MetricsLogger.log(extra.put("name", "user.clicked.search"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
