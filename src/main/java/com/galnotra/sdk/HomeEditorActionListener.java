/*
 * Editor action listener for the home search input. Any action ID, not only search, hides the
 * keyboard for that input and returns true, which suppresses the default action.
 */
package com.galnotra.sdk;

import android.view.KeyEvent;
import android.widget.TextView;

import com.teldevo.support.activity.HomeActivity;

public final class HomeEditorActionListener implements TextView.OnEditorActionListener {
    final HomeActivity activity;

    public HomeEditorActionListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        KeyboardUtils.hideKeyboard(this.activity, HomeActivity.getSearchInput(this.activity));
        return true;
    }
}
