/*
 * Handles the keyboard action key in the chat input, so the key obeys the same enabled state as
 * the send button.
 */
package com.galnotra.sdk;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.teldevo.support.activity.ChatActivity;

public final class ChatEditorActionListener implements TextView.OnEditorActionListener {
    final ChatActivity activity;

    public ChatEditorActionListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the Send action is handled; any other action ID returns false and falls through to
        // the default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (ChatActivity.getSendButton(this.activity).isEnabled()) {
                this.activity.sendMessage();
            }
            // The action is reported as handled even when the button is disabled, so the
            // keyboard's default send handling never runs.
            handled = true;
        }
        return handled;
    }
}
