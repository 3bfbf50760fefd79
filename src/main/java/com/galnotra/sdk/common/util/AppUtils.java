package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galvadex.jijiagpob.R;

public final class AppUtils {

    private static final int SDK_VERSION_CODE = 1;

    private AppUtils() {
    }

    public static String getChannelID(Context context) {
        return context.getString(R.string.lilith_sdk_channel_id);
    }

    public static int getSDKVersionCode(Context context) {
        return SDK_VERSION_CODE;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
