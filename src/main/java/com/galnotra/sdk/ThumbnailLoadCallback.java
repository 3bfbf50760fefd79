/*
 * Receives a loaded thumbnail and posts a BitmapUiUpdater through the activity's runOnUiThread, so
 * the view and the image list change on the UI thread. It uses the adapter, holder and position
 * given at construction.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.teldevo.support.adapter.TicketImageAdapter;

public final class ThumbnailLoadCallback
  implements ThumbnailUtil.BitmapCallback
{
  final TicketImageAdapter adapter;
  final RecyclerView.ViewHolder holder;
  final int position;

  public ThumbnailLoadCallback(TicketImageAdapter adapter, RecyclerView.ViewHolder holder, int position)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.position = position;
  }

  @Override
  public final void onBitmapLoaded(Bitmap bitmap)
  {
    ((Activity)TicketImageAdapter.getContext(this.adapter)).runOnUiThread(new BitmapUiUpdater(this, bitmap));
  }
}
