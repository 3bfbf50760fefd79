/*
 * Drives the home screen's FAQ list from the search field. Non-empty text runs an article search
 * in the adapter and shows either the list or the no-results view, based on the result count.
 * Empty text reloads the categories. The clear button is visible exactly while the field holds
 * text.
 */
package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.teldevo.support.activity.HomeActivity;

public final class HomeSearchWatcher implements TextWatcher {
    final HomeActivity activity;

    public HomeSearchWatcher(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Any length above zero counts, including spaces only, so "  " still runs a search.
        if (HomeActivity.getSearchInput(this.activity).getText().length() > 0) {
            HomeActivity.getClearButton(this.activity).setVisibility(View.VISIBLE);
            HomeActivity.getFaqAdapter(this.activity).searchArticles(HomeActivity.getSearchInput(this.activity).getText().toString());
            // The count is read after searchArticles returns, so it reflects the new query. With 0
            // matches, the list is hidden and the no-results container shown.
            if (HomeActivity.getFaqAdapter(this.activity).getItemCount() > 0) {
                HomeActivity.getFaqList(this.activity).setVisibility(View.VISIBLE);
                HomeActivity.getNoResultContainer(this.activity).setVisibility(View.GONE);
                // These early returns keep the empty-query reset below from running after a
                // search.
                return;
            }
            HomeActivity.getFaqList(this.activity).setVisibility(View.GONE);
            HomeActivity.getNoResultContainer(this.activity).setVisibility(View.VISIBLE);
            return;
        }
        // An empty query brings the category list back and hides the clear button and empty view,
        // leaving the list visible.
        HomeActivity.getFaqAdapter(this.activity).loadCategories();
        HomeActivity.getFaqList(this.activity).setVisibility(View.VISIBLE);
        HomeActivity.getClearButton(this.activity).setVisibility(View.GONE);
        HomeActivity.getNoResultContainer(this.activity).setVisibility(View.GONE);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
