package com.galnotra.sdk;

import android.view.View;

import com.teldevo.support.activity.ImageBrowseActivity;
import com.teldevo.support.ui.holder.ChatViewHolder;

/**
 * On click, opens the image browser from the holder's activity for the stored articleId.
 */
public final class ImageClickListener implements View.OnClickListener {
    final ChatViewHolder item;
    final String articleId;

    public ImageClickListener(ChatViewHolder item, String articleId) {
        this.item = item;
        this.articleId = articleId;
    }

    @Override
    public final void onClick(View view) {
        ImageBrowseActivity.startImageBrowse(item.activity, articleId);
    }
}
