package com.galnotra.sdk;

import android.view.View;

import com.teldevo.support.activity.ImageBrowseActivity;
import com.teldevo.support.ui.holder.ChatViewHolder;

/**
 * On click, opens the image browser from the holder's activity for the stored imageUrl.
 */
public final class ImageClickListener implements View.OnClickListener {
    final ChatViewHolder item;
    final String imageUrl;

    public ImageClickListener(ChatViewHolder item, String imageUrl) {
        this.item = item;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onClick(View view) {
        ImageBrowseActivity.startImageBrowse(item.activity, imageUrl);
    }
}
