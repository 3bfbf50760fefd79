/*
 * Click listener for a category row that passes every tap to the static toggle on the row's view
 * holder, so the holder decides what a toggle changes.
 */
package com.galnotra.sdk;

import android.view.View;

import com.teldevo.support.adapter.CategoryAdapter;

public final class CategoryClickListener implements View.OnClickListener {
    final CategoryAdapter.CategoryViewHolder holder;
    final CategoryAdapter adapter;

    public CategoryClickListener(CategoryAdapter.CategoryViewHolder holder, CategoryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        CategoryAdapter.CategoryViewHolder.toggleCategory(this.holder);
    }
}
