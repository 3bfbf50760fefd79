/*
 * Opens the article screen when a list row is clicked, using the adapter's context both to build
 * the intent and to start the activity.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.view.View;

import com.teldevo.support.adapter.CategoryAdapter;
import com.teldevo.support.activity.ArticleActivity;

public final class ArticleOpenClickListener
  implements View.OnClickListener
{
  final CategoryAdapter.ArticleViewHolder holder;
  final CategoryAdapter adapter;

  public ArticleOpenClickListener(CategoryAdapter.ArticleViewHolder holder, CategoryAdapter adapter)
  {
    this.holder = holder;
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v)
  {
    // The intent passes the holder's current article under "article".
    Intent intent = new Intent(CategoryAdapter.getContext(this.adapter), ArticleActivity.class);
    // The holder's item is read when the click happens, not when the listener is built.
    intent.putExtra("article", CategoryAdapter.ArticleViewHolder.getItem(this.holder).article);
    CategoryAdapter.getContext(this.adapter).startActivity(intent);
  }
}
