/*
 * Click listener for a view that stands in for the submit menu item. A tap runs that item's action
 * through the menu.
 */
package com.galnotra.sdk;

import android.view.Menu;
import android.view.View;

import com.teldevo.support.activity.BaseActivity;

public final class SubmitMenuClickListener implements View.OnClickListener {
    final BaseActivity activity;
    final Menu menu;

    public SubmitMenuClickListener(BaseActivity activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        // FLAG_PERFORM_NO_CLOSE keeps the menu open after the action runs.
        this.menu.performIdentifierAction(this.activity.submitMenuItem.getItemId(), Menu.FLAG_PERFORM_NO_CLOSE);
    }
}
