/*
 * Manages the images a user attaches to a ticket, shown as a row of thumbnails followed by an add
 * button. pickImage first asks for storage read permission, and once it is granted it launches an
 * image picker for the hosting Activity. addImage and removeAt edit the list and keep the trailing
 * placeholder in step, and getImageUris returns the real images without it. Each bind shows either
 * the add button or a thumbnail with a delete button, and every change rebinds all rows.
 */
package com.teldevo.support.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldevo.support.R;
import com.galnotra.sdk.ImageAttachment;
import com.galnotra.sdk.ThumbnailLoadCallback;
import com.galnotra.sdk.ActionClickListener;
import com.galnotra.sdk.PositionClickListener;
import com.galnotra.sdk.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds up to three picked images plus a trailing placeholder entry (placeholder == true), which
 * renders the add button while fewer than three images are held.
 */
public class TicketImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ImageAttachment> images = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public TicketImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        addPlaceholder();
    }

    /**
     * Returns the live list, placeholder included.
     */
    public static List getImages(TicketImageAdapter adapter) {
        return adapter.images;
    }

    /**
     * Out-of-range indexes are ignored. Because && binds tighter than ||, a placeholder is
     * re-added when the list is empty, or when it holds fewer than 3 entries and the last one is a
     * real image; e.g. [a, b, c] with index 1 removed becomes [a, c, placeholder].
     */
    private void removeAt(int index) {
        if (images.size() > index) {
            images.remove(index);
            if (images.size() == 0 || images.size() < 3 && !images.get(images.size() - 1).placeholder) {
                addPlaceholder();
            }
            notifyDataSetChanged();
        }
    }

    public static void removeAt(TicketImageAdapter adapter, int index) {
        adapter.removeAt(index);
    }

    public static Context getContext(TicketImageAdapter adapter) {
        return adapter.context;
    }

    // Trailing entry that shows the add-image button
    private void addPlaceholder() {
        ImageAttachment placeholder = new ImageAttachment();
        placeholder.placeholder = true;
        images.add(placeholder);
    }

    public void pickImage() {
        // The context must be an Activity for both calls below. Request codes 102 and 101 let the
        // activity tell the permission result apart from the picker result.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)context, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // EXTRA_LOCAL_ONLY is applied only from API level 11 up.
            if (Build.VERSION.SDK_INT >= 11) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The picker is started only if some app can handle the intent; otherwise nothing
            // happens.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                ((Activity)context).startActivityForResult(intent, 101);
            }
        }
    }

    public void addImage(Uri uri) {
        // An image whose URI string matches one already held is ignored; placeholders are skipped
        // because they carry no URI.
        for (ImageAttachment a : images) {
            if (!a.placeholder && a.uri.toString().equals(uri.toString())) {
                return;
            }
        }
        // Assumes the last entry is the placeholder, which holds while fewer than three images are
        // held. For example, [a, placeholder] becomes [a, b, placeholder], and [a, b, placeholder]
        // becomes [a, b, c] with no placeholder.
        images.remove(images.size() - 1);
        ImageAttachment image = new ImageAttachment();
        image.placeholder = false;
        image.uri = uri;
        images.add(image);
        if (images.size() < 3) {
            addPlaceholder();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns only the real images, in display order.
     */
    public List<Uri> getImageUris() {
        List<Uri> uris = new ArrayList<Uri>();
        for (ImageAttachment image : images) {
            if (!image.placeholder) {
                uris.add(image.uri);
            }

        }
        return uris;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The add-button row is recognised as the final entry with its placeholder flag set.
        if (position == images.size() - 1 && images.get(position).placeholder) {
            ((TicketImageViewHolder)holder).deleteButton.setVisibility(View.GONE);
            ((TicketImageViewHolder)holder).addedImage.setOnClickListener(new ActionClickListener(this));
            ((TicketImageViewHolder)holder).addedImage.setImageResource(R.drawable.dk__ticket_image_add);
        } else {
            ((TicketImageViewHolder)holder).addedImage.setClickable(false);
            ((TicketImageViewHolder)holder).deleteButton.setVisibility(View.VISIBLE);
            ((TicketImageViewHolder)holder).deleteButton.setOnClickListener(new PositionClickListener(TicketImageAdapter.this, position));

            ((TicketImageViewHolder)holder).addedImage.setImageResource(R.drawable.dk__chat_default_image);
            if (images.get(position).bitmap != null) {
                ((TicketImageViewHolder)holder).addedImage.setImageBitmap(images.get(position).bitmap);
            } else if (images.get(position).uri != null) {
                ThumbnailUtil.loadThumbnail(context, images.get(position).uri, new ThumbnailLoadCallback(TicketImageAdapter.this, holder, position));
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every entry, placeholder included, uses the same layout, so no view type is needed.
        View view = inflater.inflate(R.layout.dk__ticket_add_image, parent, false);
        return new TicketImageViewHolder(view);
    }

    public static final class TicketImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView addedImage;
        private ImageView deleteButton;

        public TicketImageViewHolder(View itemView) {
            super(itemView);
            addedImage = (ImageView)itemView.findViewById(R.id.dk__ticket_image_added);
            deleteButton = (ImageView)itemView.findViewById(R.id.dk__ticket_image_delete);
        }

        public static ImageView getAddedImage(TicketImageViewHolder holder) {
            return holder.addedImage;
        }
    }

}
