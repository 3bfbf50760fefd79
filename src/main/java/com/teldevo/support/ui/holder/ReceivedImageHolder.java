package com.teldevo.support.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.galnotra.sdk.HistoryItem;
import com.galnotra.sdk.ImageClickListener;
import com.galnotra.sdk.ImageDownloader;
import com.galnotra.sdk.ImageViewCallback;

/**
 * An image of the chat: the thumbnail (subject) is downloaded into the row, and a tap opens the
 * full image (detail) in the image viewer.
 */
public class ReceivedImageHolder extends ChatViewHolder {
    private final ImageView imageView;

    public ReceivedImageHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
        imageView = (ImageView) itemView.findViewById(R.id.dk__chat_image);
    }

    @Override
    public void bind(HistoryItem item, boolean isLast) {
        super.bind(item, isLast);
        imageView.setImageResource(R.drawable.dk__chat_default_image);
        ImageDownloader.getInstance().load(item.getSubject(), new ImageViewCallback(this, imageView));
        imageView.setOnClickListener(new ImageClickListener(this, item.getDetail()));
    }
}
