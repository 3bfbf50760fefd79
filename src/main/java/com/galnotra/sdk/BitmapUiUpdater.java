/*
 * Runs on the UI thread to show a loaded thumbnail: it sets the bitmap on the holder's image view
 * and stores it in the adapter's image list at the callback's position.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;

import com.teldevo.support.adapter.TicketImageAdapter;

final class BitmapUiUpdater
  implements Runnable
{
  final Bitmap bitmap;
  final ThumbnailLoadCallback parent;

  BitmapUiUpdater(ThumbnailLoadCallback parent, Bitmap bitmap)
  {
    this.parent = parent;
    this.bitmap = bitmap;
  }

  @Override
  public final void run() {
    // A null bitmap leaves both the view and the stored attachment unchanged.
    if (this.bitmap != null) {
      TicketImageAdapter.TicketImageViewHolder.getAddedImage((TicketImageAdapter.TicketImageViewHolder)this.parent.holder).setImageBitmap(this.bitmap);
      ((ImageAttachment)TicketImageAdapter.getImages(this.parent.adapter).get(this.parent.position)).bitmap = this.bitmap;
    }
  }
}
