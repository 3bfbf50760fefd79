/*
 * Touch listener for the home screen that hides the keyboard on any touch. It returns false, so
 * the touched view still receives the event.
 */
package com.galnotra.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.teldevo.support.activity.HomeActivity;

public final class HomeTouchListener implements View.OnTouchListener {
    final HomeActivity activity;

    public HomeTouchListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        KeyboardUtils.hideKeyboard(this.activity);
        return false;
    }
}
