/*
 * Web view client for the article screen. The content view becomes visible only once a page has
 * finished loading. Any link the page tries to follow is handed to another app instead of loading
 * inside the view.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldevo.support.activity.ArticleActivity;

public final class ArticleWebViewClient extends WebViewClient {
    final ArticleActivity activity;

    public ArticleWebViewClient(ArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // The view is revealed here, after loading, and not in onPageStarted.
        ArticleActivity.getContentView(this.activity).setVisibility(View.VISIBLE);
        super.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true stops the WebView from loading the URL itself; the ACTION_VIEW intent
        // lets an external app open it.
        Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
        this.activity.startActivity(intent);
        return true;
    }
}
