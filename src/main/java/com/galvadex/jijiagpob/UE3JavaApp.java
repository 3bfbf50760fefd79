package com.galvadex.jijiagpob;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solmeNix.obbEventSource;

/**
 * The game's launcher activity: holds the surface the engine draws on, starts the dock to the
 * publisher SDK and the local notifications, and hands the dock's and the workers' calls on to
 * the engine.
 */
public class UE3JavaApp extends Activity implements SurfaceHolder.Callback, obbEventSource.obbEventSourceCB
{
	/** The device's total memory in bytes, as text. */
	public String MemTotalSizeStr = "";
	/** True while the engine's surface is destroyed. */
	public boolean bSurfaceDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SurfaceView view = new SurfaceView(this);
		view.getHolder().addCallback(this);
		setContentView(view);

		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
		MemTotalSizeStr = String.valueOf(memInfo.totalMem);

		UE3JavaAppNotifications.AppNotification = new UE3JavaAppNotifications();
		UE3JavaAppNotifications.AppNotification.Init(getApplicationContext(), this);
		UE3JavaDockPlatf.DockPlatfSupport = new UE3JavaDockPlatf();
		UE3JavaDockPlatf.DockPlatfSupport.onCreate(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UE3JavaDockPlatf.DockPlatfSupport.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UE3JavaDockPlatf.DockPlatfSupport.onPause();
	}

	@Override
	protected void onDestroy()
	{
		UE3JavaDockPlatf.DockPlatfSupport.onDestroy();
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		bSurfaceDestroyed = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		bSurfaceDestroyed = true;
	}

	public String getPackageVersion()
	{
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.ReportException("getPackageVersion", e);
			return "";
		}
	}

	public void BuildExitDialog()
	{
		new AlertDialog.Builder(this)
			.setMessage(R.string.exit_message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	/** Events of the downloader, the version checker and the OBB maker, named by their class. */
	public void onEvent(obbEventSource src, String event)
	{
		NativeCallBack_CommonFuncForJavaCallUs(src.getClass().getSimpleName(), event);
	}

	/** In the game this is native, implemented by the engine; here the engine stand-in takes it. */
	public void NativeCallBack_CommonFuncForJavaCallUs(String func, String params)
	{
		UE3Engine.NativeCallBack_CommonFuncForJavaCallUs(func, params);
	}
}
