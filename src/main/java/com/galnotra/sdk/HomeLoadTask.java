/*
 * Background task that prepares the help home screen. onPreExecute shows the loading state, and
 * doInBackground refreshes the FAQ or re-registers the device depending on flags in the app cache.
 * onPostExecute then picks the screen from the Boolean result. The stored FAQ version acts as a
 * fallback, so a failed refresh still shows content if some version was saved before.
 */
package com.galnotra.sdk;

import android.os.AsyncTask;

import com.teldevo.support.activity.HomeActivity;

public final class HomeLoadTask extends AsyncTask {
    final HomeActivity activity;
    final AppCache preferences;

    public HomeLoadTask(HomeActivity activity, AppCache preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    private Boolean prepareHome() {
        try {
            // A pending FAQ update takes priority, and its result is returned directly without
            // re-registering the device.
            if (AppCache.getBoolean("faq_need_update")) {
                return FaqUpdateTask.updateFaq();
            } else if (AppCache.getBoolean("start_with_reloading") && !new DeviceRegisterTask(this.activity, null, true).register()) {
                return false;
            } else {
                if (AppCache.getBoolean("faq_need_update")) {
                    return FaqUpdateTask.updateFaq();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openNextScreen(Boolean result) {
        if (result.booleanValue()) {
            AppCache.putBoolean("start_with_reloading", false);
            HomeActivity.showFaqContent(this.activity);
        } else if (AppCache.getInt("stored_faq_version") > 0) {
            HomeActivity.showFaqContent(this.activity);
        } else {
            HomeActivity.showRefresh(this.activity);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return prepareHome();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        // Example: the refresh fails and stored_faq_version is 3, so the FAQ content still shows.
        // With 0, the refresh view appears instead.
        if (success.booleanValue()) {
            // The flag is cleared only after success, so a failed run still re-registers on the
            // next load.
            AppCache.putBoolean("start_with_reloading", false);
            HomeActivity.showFaqContent(this.activity);
        } else if (AppCache.getInt("stored_faq_version") > 0) {
            HomeActivity.showFaqContent(this.activity);
        } else {
            HomeActivity.showRefresh(this.activity);
        }
    }

    @Override
    protected final void onPreExecute() {
        HomeActivity.showLoading(this.activity);
    }
}
