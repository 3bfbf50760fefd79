/*
 * Forwards a click on any view it is attached to so the ticket image adapter starts picking an
 * image.
 */
package com.galnotra.sdk;

import android.view.View;

import com.teldevo.support.adapter.TicketImageAdapter;

public final class ActionClickListener
  implements View.OnClickListener
{
  final TicketImageAdapter adapter;

  public ActionClickListener(TicketImageAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v)
  {
    this.adapter.pickImage();
  }
}
