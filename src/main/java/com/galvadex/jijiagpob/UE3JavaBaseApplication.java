/*
 * Brings up the LilithSDK singleton when the application process is created, handing it this
 * application, the device's default locale and sensor-driven landscape orientation, then calls its
 * unInit when the application is terminated.
 */
package com.galvadex.jijiagpob;

import android.app.Application;
import android.content.pm.ActivityInfo;

import com.galnotra.sdk.LilithSDK;

import java.util.Locale;

public class UE3JavaBaseApplication extends Application
{

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.LogOut("Lilith: init   " + toString() );
		LilithSDK.getInstance().init(this);
		LilithSDK.getInstance().setLocale(Locale.getDefault());
		LilithSDK.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}


	@Override
	public void onTerminate()
	{
		super.onTerminate();
		Logger.LogOut("Lilith: unInit");
		LilithSDK.getInstance().unInit();
    }
}
