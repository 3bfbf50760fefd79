package com.galvadex.jijiagpob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.downloader.GamePlatformServer;
import com.downloader.GameVersionChecker;
import com.galnotra.sdk.LoginActivity;
import com.galnotra.stub.AccountServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The README's run example, not a test: starts the game under Robolectric with the account server
 * and game platform stand-ins, plays the engine's part (calls the dock and the version checker as
 * the engine would) and prints what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample
{
	@BeforeClass
	public static void startAccountServer() throws Exception
	{
		System.setProperty("lilith.sdk.server", new AccountServer().getUrl());
	}

	static void waitFor(String func) throws InterruptedException
	{
		for (int i = 0; i < 500 && UE3Engine.Last(func) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void run() throws Exception
	{
		UE3JavaApp app = Robolectric.setupActivity(UE3JavaApp.class);
		UE3JavaDockPlatf dock = UE3JavaDockPlatf.DockPlatfSupport;
		dock.LilithGetGoogleAdId();
		dock.Login();
		// The player picks "guest" on the SDK's login screen.
		Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
				.findViewById(R.id.lilith_sdk_login_guest).performClick();
		waitFor("LilithSetDeviceParams");
		dock.LilithGetPendingBindLoginTypes();

		File folder = Files.createTempDirectory("obb").toFile();
		Files.write(new File(folder, "main.obb").toPath(), new byte[100]);
		GamePlatformServer platform = new GamePlatformServer(0, folder, "http://127.0.0.1/obb", 5);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Bundle b = new Bundle();
		b.putString("server", "127.0.0.1");
		b.putString("port", "" + platform.getPort());
		b.putString("channelId", "3");
		b.putInt("apkVersion", 1);
		b.putInt("obbVersion", 4);
		b.putInt("obbSize", 100);
		GameVersionChecker checker = new GameVersionChecker(b, app);
		checker.setCB(app);
		new Thread(checker).start();
		for (int i = 0; i < 500 && !UE3Engine.Received.toString().contains("EVT_CheckClientVersionAck"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		checker.cancel();
		platform.close();

		for (String call : UE3Engine.Received) {
			System.out.println("engine received " + call.replace("\r\n", " "));
		}
	}
}
