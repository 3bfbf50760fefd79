/*
 * Removes the image at a fixed position from the ticket image adapter when its view is clicked.
 * The position is captured when the listener is built.
 */
package com.galnotra.sdk;

import android.view.View;

import com.teldevo.support.adapter.TicketImageAdapter;

public final class PositionClickListener
  implements View.OnClickListener
{
  final int position;
  final TicketImageAdapter adapter;

  public PositionClickListener(TicketImageAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClick(View v) { TicketImageAdapter.removeAt(this.adapter, this.position); }
}
