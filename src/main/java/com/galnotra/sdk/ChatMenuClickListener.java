/*
 * Click listener for a view that stands in for the chat menu item. A tap runs that item's action
 * through the menu, as if the item itself had been chosen.
 */
package com.galnotra.sdk;

import android.view.Menu;
import android.view.View;

import com.teldevo.support.activity.BaseActivity;

public final class ChatMenuClickListener implements View.OnClickListener {
    final BaseActivity activity;
    final Menu menu;

    public ChatMenuClickListener(BaseActivity activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        // A flag of 0, unlike FLAG_PERFORM_NO_CLOSE in the submit listener, lets the menu close
        // after the action.
        this.menu.performIdentifierAction(this.activity.chatMenuItem.getItemId(), 0);
    }
}
