package com.galvadex.jijiagpob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.DrariVia.DrariVia;
import com.DrariVia.MyReceiver;
import com.galnotra.sdk.AppCache;
import com.galnotra.sdk.AttributionClient;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginActivity;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ShareDialogHelper;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.stub.AccountServer;
import com.downloader.GamePackageDownloaderEx;
import com.downloader.GameVersionChecker;
import com.solmeNix.obbMaker;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.TicketActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game's jobs as the engine calls them, asserted on what the engine stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppTest
{
	private static AccountServer server;
	private ActivityController<UE3JavaApp> controller;
	private UE3JavaApp app;
	private UE3JavaDockPlatf dock;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new AccountServer();
		System.setProperty("lilith.sdk.server", server.getUrl());
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
		System.clearProperty("lilith.sdk.server");
	}

	@Before
	public void setUp()
	{
		UE3Engine.Received.clear();
		controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		app = controller.get();
		dock = UE3JavaDockPlatf.DockPlatfSupport;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The SDK screen the game started last. */
	private LoginActivity sdkScreen()
	{
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void answer(Activity screen, Intent data)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
	}

	private void guestLogin() throws InterruptedException
	{
		UE3Engine.Received.clear();
		dock.Login();
		sdkScreen().findViewById(R.id.lilith_sdk_login_guest).performClick();
		await(() -> UE3Engine.Last("LilithSetDeviceParams") != null);
	}

	private static boolean logged(String text)
	{
		return ShadowLog.getLogsForTag("UE3").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void startInitsSdkAndJoinsDockToLifecycle()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof UE3JavaBaseApplication);
		assertSame(RuntimeEnvironment.getApplication(), SdkContext.getInstance().getContext());
		assertTrue(AttributionClient.isResumed());
		controller.pause();
		assertFalse(AttributionClient.isResumed());
	}

	@Test
	public void exitDialogAsksThenFinishes()
	{
		dock.ShowExitDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(app.isFinishing());
		dock.ShowExitDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void loginPostsTokenAndDeviceFieldsWithAdId() throws Exception
	{
		dock.LilithGetGoogleAdId();
		guestLogin();

		UserInfo user = LilithSDK.getInstance().queryCurrentUserInfo();
		assertEquals(user.getAppToken() + "," + user.getAppUid() + ",1", UE3Engine.Last("PostLoginDockPlatf"));
		String[] fields = UE3Engine.Last("LilithSetDeviceParams").split("\\[\\]");
		assertEquals(9, fields.length);
		assertFalse(fields[1].isEmpty());
		assertEquals("android", fields[2]);
		assertEquals(app.MemTotalSizeStr, fields[6]);
		assertEquals("1.0", fields[7]);
		assertEquals("gp", fields[8]);
	}

	@Test
	public void logoutShowsLoginAgainAndDropsAdId() throws Exception
	{
		guestLogin();
		dock.LilithGetGoogleAdId();
		dock.Logout();
		assertNull(LilithSDK.getInstance().queryCurrentUserInfo());
		LoginActivity screen = sdkScreen();

		// The surface went away while the login screen was up: back in the game, it is shown again.
		app.bSurfaceDestroyed = true;
		controller.pause().resume();
		sdkScreen();

		UE3Engine.Received.clear();
		screen.findViewById(R.id.lilith_sdk_login_guest).performClick();
		await(() -> UE3Engine.Last("LilithSetDeviceParams") != null);
		assertTrue(UE3Engine.Last("LilithSetDeviceParams").contains("[][]android[]"));
	}

	@Test
	public void paymentIsReportedUnpaid() throws Exception
	{
		guestLogin();
		server.putPrice("gem100", 99);
		dock.Payment("gem100,gp");
		await(() -> logged("pay finish: success = false, price = 99, itemID = gem100"));
	}

	@Test
	public void bindPostsTypeAndPendingTypesFollow() throws Exception
	{
		dock.LilithGetPendingBindLoginTypes();
		assertEquals("None", UE3Engine.Last("LilithPostGetPendingBindLoginTypes"));
		guestLogin();
		dock.LilithGetPendingBindLoginTypes();
		assertEquals("Google,Facebook", UE3Engine.Last("LilithPostGetPendingBindLoginTypes"));
		String loginToken = UE3Engine.Last("PostLoginDockPlatf").split(",")[0];

		dock.LilithBindLoginType("Google");
		answer(sdkScreen(), new Intent().putExtra("id", "g1").putExtra("id_token", "id-token-g1"));
		await(() -> UE3Engine.Last("LilithPostBindLoginType") != null);
		assertEquals("1,Google", UE3Engine.Last("LilithPostBindLoginType"));
		dock.LilithGetPendingBindLoginTypes();
		assertEquals("Facebook", UE3Engine.Last("LilithPostGetPendingBindLoginTypes"));

		// The engine's token still logs in: the stored session holds it, and the auto login takes it.
		assertEquals(loginToken, LilithSDK.getInstance().queryCurrentUserInfo().getAppToken());
		UE3Engine.Received.clear();
		dock.Login();
		await(() -> UE3Engine.Last("PostLoginDockPlatf") != null);
	}

	@Test
	public void facebookCallsGetHttpsAddresses() throws Exception
	{
		dock.LilithFBLikeWithBrowser("example.com/page");
		Intent like = shadowOf(sdkScreen()).getNextStartedActivityForResult().intent;
		assertEquals("https://example.com/page", like.getDataString());

		dock.LilithFBShareLink("example.com/a#example.com/a.png#Big_Win#Go_now");
		Bundle link = (Bundle) ShareDialogHelper.getLastContent();
		assertEquals("https://example.com/a", link.getString("link"));
		assertEquals("https://example.com/a.png", link.getString("picture"));
		assertEquals("Go now", link.getString("description"));

		dock.LilithFBAppInvite("example.com/app");
		answer(sdkScreen(), new Intent().putExtra("didComplete", 3));
		assertTrue(logged("receive count is 3"));

		dock.LilithFBSharePhoto();
		assertEquals("photo", shadowOf(app).getNextStartedActivity().getStringExtra("mode"));
	}

	@Test
	public void browserWebPageAndRateOpenTheirAddresses()
	{
		dock.LilithStartBrowserActivity("example.com/news");
		assertEquals("https://example.com/news", shadowOf(app).getNextStartedActivity().getDataString());
		dock.LilithOpenWebPage("http://127.0.0.1/page");
		assertEquals("http://127.0.0.1/page", shadowOf(app).getNextStartedActivity().getDataString());
		dock.LilithShowRate("example.com/rate");
		assertEquals("https://example.com/rate", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** The role properties of the last device login the support SDK started. */
	private JSONObject sentRole()
	{
		Intent login = null;
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			login = started;
		}
		return ((com.teldevo.support.model.UserInfo) login.getParcelableExtra("data")).getProperties();
	}

	@Test
	public void faqsAndConversationCarryTheEightRoleFields() throws Exception
	{
		dock.LilithShowFAQs("42,Ann,7,30,2,1000,2000,1");
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		JSONObject role = sentRole();
		assertEquals("42", role.getString("actor ID"));
		assertEquals("Ann", role.getString("actor name"));
		assertEquals("1", role.getString("isEnterGame"));

		// The ticket form while no ticket is ongoing, else the chat.
		AppCache.putBoolean("has_ongoing_ticket", false);
		dock.LilithShowConversation("42,Ann,7,30,2,1000,2000,");
		assertEquals(TicketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		AppCache.putBoolean("has_ongoing_ticket", true);
		dock.LilithShowConversation("42,Ann,7,30,2,1000,2000,");
		assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(sentRole().has("actor ID"));
	}

	@Test
	public void reportSendsEventsWithTheirFieldCount()
	{
		int before = AttributionClient.getEvents().size();
		dock.LilithReport("role_levelup,tok1,12");
		dock.LilithReport("role_create,tok2,r1,s2");
		dock.LilithReport("Purchase,tok3");
		List<String> events = AttributionClient.getEvents();
		assertEquals(before + 2, events.size());
		assertEquals("role_levelup:tok1:[12]", events.get(before));
		assertEquals("role_create:tok2:[r1, s2]", events.get(before + 1));
	}

	@Test
	public void notificationsAndAlarmRunWithTheApp()
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		UE3JavaAppNotifications.ScheduleNotification(app, 0, "title", "message", null, 0);
		UE3JavaAppNotifications.AppNotification.CancelAllNotifications();
		assertNull(alarms.peekNextScheduledAlarm());

		new DrariVia(app, new Bundle()).run();
		Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MyReceiver.class.getName(), fired.getComponent().getClassName());
	}

	@Test
	public void workerEventsReachTheEngine() throws Exception
	{
		Bundle names = new Bundle();
		names.putString("obbFileName", "");
		names.putString("newObbName", "");
		names.putString("filePath", "/tmp");
		new obbMaker(app, names, app).run();
		new GamePackageDownloaderEx(app, new Bundle(), app).run();

		Bundle platform = new Bundle();
		platform.putString("server", "127.0.0.1");
		platform.putString("port", "1");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		GameVersionChecker checker = new GameVersionChecker(platform, app);
		checker.setCB(app);
		new Thread(checker).start();
		await(() -> UE3Engine.Last("GameVersionChecker") != null
				&& UE3Engine.Last("GameVersionChecker").contains("EVT_ConnectGamePlatformFail"));
		checker.cancel();
		assertEquals("event=EVT_ObbNameIsEmpty\r\n", UE3Engine.Last("obbMaker"));
		assertEquals("event=EVT_DownloadFail\r\n", UE3Engine.Last("GamePackageDownloaderEx"));
	}
}
