package com.galnotra.sdk;

import android.view.View;

import com.teldevo.support.adapter.CategoryAdapter;

/**
 * Each click hands the bound view holder to toggleCategory; the listener keeps no state between
 * clicks.
 */
public final class DialogClickListener implements View.OnClickListener {
    final CategoryAdapter.CategoryViewHolder dialog;
    final CategoryAdapter host;

    public DialogClickListener(CategoryAdapter.CategoryViewHolder dialog, CategoryAdapter host) {
        this.dialog = dialog;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        CategoryAdapter.CategoryViewHolder.toggleCategory(this.dialog);
    }
}
