/*
 * Text watcher for the ticket problem field that re-checks the submit button after every edit. It
 * uses the same activity call as the name watcher.
 */
package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.teldevo.support.activity.TicketActivity;

public final class TicketProblemWatcher implements TextWatcher {
    final TicketActivity activity;

    public TicketProblemWatcher(TicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The Editable is not passed on; the check relies only on what updateSubmitButton
        // consults.
        TicketActivity.updateSubmitButton(this.activity);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
