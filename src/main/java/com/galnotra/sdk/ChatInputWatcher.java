/*
 * Text watcher that keeps the chat send button's enabled state in line with the input field.
 */
package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.teldevo.support.activity.ChatActivity;

public final class ChatInputWatcher implements TextWatcher {
    final ChatActivity activity;

    public ChatInputWatcher(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Enables the button only when it is currently disabled and the text has a non-whitespace
        // character: "  " leaves it disabled, while "hi" enables it.
        if (!ChatActivity.getSendButton(this.activity).isEnabled() && editable.length() > 0 && editable.toString().trim().length() > 0) {
            ChatActivity.getSendButton(this.activity).setEnabled(true);
        } else if (editable.length() == 0) {
            ChatActivity.getSendButton(this.activity).setEnabled(false);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
