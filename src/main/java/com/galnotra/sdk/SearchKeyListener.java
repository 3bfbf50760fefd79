/*
 * Key listener that hides the soft keyboard and consumes the search key when it is pressed in an
 * EditText; other views and keys pass through unhandled.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class SearchKeyListener implements View.OnKeyListener {
    private Context context;

    public SearchKeyListener(final Context context) {
        this.context = context;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean ret = false;

        // The key action is not checked, so both the down and up events of the search key hide the
        // keyboard.
        if (v instanceof EditText) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                KeyboardUtils.hideKeyboard(context, (EditText) v);
                ret = true;
            }
        }
        return ret;
    }
}
