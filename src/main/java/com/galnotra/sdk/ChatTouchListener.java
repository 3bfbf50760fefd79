/*
 * Touch listener for the chat screen that clears focus from the text input and hides the keyboard
 * on any touch.
 */
package com.galnotra.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.teldevo.support.activity.ChatActivity;

public final class ChatTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    public ChatTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ChatActivity.getTextInput(this.activity).clearFocus();
        KeyboardUtils.hideKeyboard(this.activity);
        // Returning false leaves the event unconsumed, so the touched view still handles its own
        // scrolling or clicks.
        return false;
    }
}
