package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.teldevo.support.activity.TicketActivity;

public final class TicketNameWatcher implements TextWatcher {
    final TicketActivity activity;

    public TicketNameWatcher(TicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Shares the submit-button refresh with the problem watcher, so a change to either field
        // re-checks the same condition.
        TicketActivity.updateSubmitButton(this.activity);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
