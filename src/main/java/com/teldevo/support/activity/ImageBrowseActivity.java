/*
 * Full-screen viewer for one image whose URL arrives in the "image_url" extra. onCreate reads the
 * URL, sets up the toolbar and views, then starts a download through ImageDownloader with a
 * callback that holds this activity. getPhotoView and getProgressBar expose the two views to code
 * outside the class.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.teldevo.support.R;
import com.teldevo.support.widget.image.PhotoView;
import com.galnotra.sdk.ImageBrowseCallback;
import com.galnotra.sdk.ImageDownloader;

public class ImageBrowseActivity extends BaseActivity {

    private PhotoView photoView;
    private String imageUrl;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_image_browse);

        // The URL is read, and the views found, before loadImage runs, because loadImage uses both
        // imageUrl and progressBar.
        readImageUrlFromIntent();
        setupToolbar();
        initViews();

        loadImage();
    }

    @Override
    protected boolean showChatButton() {
        return false;
    }

    @Override
    protected boolean showSubmitButton() {
        return false;
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.dk__image_browse_progress);
        photoView = (PhotoView) findViewById(R.id.dk__image_browser);
    }

    private void loadImage() {
        // A null or empty URL starts no download and leaves the progress bar as the layout set it.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The progress bar is shown before the download starts; nothing in this class hides it
            // again.
            progressBar.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance()
                    .load(imageUrl, new ImageBrowseCallback(ImageBrowseActivity.this));
        }
    }

    private void readImageUrlFromIntent() {
        imageUrl = getIntent().getStringExtra("image_url");
    }

    /**
     * The "image_url" key must match the key read in readImageUrlFromIntent.
     */
    public static void startImageBrowse(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putExtra("image_url", imageUrl);
        activity.startActivity(intent);
    }

    /**
     * Returns null before initViews has run in onCreate.
     */
    public static PhotoView getPhotoView(ImageBrowseActivity imageBrowseActivity) {
        return imageBrowseActivity.photoView;
    }

    public static ProgressBar getProgressBar(ImageBrowseActivity imageBrowseActivity) {
        return imageBrowseActivity.progressBar;
    }
}
