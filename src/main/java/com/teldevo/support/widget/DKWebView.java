/*
 * Builds a WebView that applies a fixed group of settings in every constructor and loads HTML
 * strings with a stylesheet link inserted just after the opening head tag. The stylesheet URL is
 * read from AppCache under "faq_css_url".
 */
package com.teldevo.support.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galnotra.sdk.AppCache;

public class DKWebView extends WebView {
    public DKWebView(Context context) {
        super(context);
        configureSettings();
    }

    public DKWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configureSettings();
    }

    public DKWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        configureSettings();
    }

    private void configureSettings() {
        // Settings are skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            getSettings().setDefaultTextEncodingName("UTF-8");
            getSettings().setSupportZoom(false);
            getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Uses cached resources even when they have expired, and goes to the network only when
            // nothing is cached.
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    public final void loadHtmlWithStyle(String html) {
        // Null or empty input loads nothing and leaves the current page.
        if (!TextUtils.isEmpty(html)) {
            AppCache.getInstance();
            String link = "<link rel=\"stylesheet\" "
                    + "type=\"text/css\" "
                    + "href=\""
                    + AppCache.getString("faq_css_url")
                    + "\">";
            // Example: in "<html><head>" indexOf gives 6, so the link goes in at 12, right after
            // the tag. If there is no "<head>", indexOf gives -1 and the link goes in at 5.
            int startTag = html.indexOf("<head>") + "<head>".length();
            StringBuilder code = new StringBuilder(html);
            code.insert(startTag, link);
            loadDataWithBaseURL("https://", code.toString(), "text/html", "UTF-8", null);
        }
    }
}
