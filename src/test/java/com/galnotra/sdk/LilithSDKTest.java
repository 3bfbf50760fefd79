package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.share.model.SharePhotoContent;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.stub.AccountServer;
import com.galvadex.jijiagpob.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LilithSDKTest {

    private final LilithSDK sdk = LilithSDK.getInstance();
    private final List<String> events = new ArrayList<>();
    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            events.add("login " + loginType);
        }

        @Override
        protected void onLoginFailed(LoginType loginType, int errCode) {
            events.add("failed " + loginType + " " + errCode);
        }

        @Override
        protected void onBindFinish(boolean success, long appUid, String appToken, LoginType loginType) {
            events.add("bind " + success + " " + loginType);
        }

        @Override
        protected void onPayFinish(boolean success, int price, String itemID, PayType payType) {
            events.add("pay " + success + " " + price + " " + itemID + " " + payType);
        }
    };
    private AccountServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        System.setProperty("lilith.sdk.server", server.getUrl());
        System.setProperty("facebook.graph.url", server.getUrl() + "/graph");
        sdk.init(RuntimeEnvironment.getApplication());
        sdk.setLocale(Locale.US);
        sdk.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        sdk.addSDKObserver(observer);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.unInit();
        LoginManager.getInstance().logOut();
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The SDK screen the game activity started last. */
    private LoginActivity host() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Answers the screen the host started for a result; null data is a cancel. */
    private static void answer(Activity host, Intent data) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(started.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    private static Intent googleAccount(String id) {
        return new Intent().putExtra("id", id).putExtra("id_token", "id-token-" + id);
    }

    private static Intent facebookAccount(String id, String token) {
        ArrayList<String> granted = new ArrayList<>(List.of("public_profile", "user_friends"));
        return new Intent().putExtra("user_id", id).putExtra("access_token", token).putStringArrayListExtra("granted_permissions", granted);
    }

    private LoginActivity login(int choice, Intent account) throws InterruptedException {
        sdk.startLogin(game);
        sdk.setDefaultLoginBackground(android.R.color.white);
        LoginActivity host = host();
        host.findViewById(choice).performClick();
        if (account != null) {
            answer(host, account);
        }
        await(() -> !events.isEmpty());
        return host;
    }

    private void bind(LoginType type, Intent account) throws InterruptedException {
        sdk.bindLogin(game, type);
        answer(host(), account);
        await(() -> events.size() == 2);
    }

    @Test
    public void guestLoginLeavesGoogleAndFacebookPending() throws Exception {
        LoginActivity host = login(R.id.lilith_sdk_login_guest, null);

        assertEquals("login TYPE_QUICK_LOGIN", events.get(0));
        assertTrue(host.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.getRequestedOrientation());
        assertEquals(Color.WHITE, ((ColorDrawable) host.findViewById(R.id.lilith_sdk_login_root).getBackground()).getColor());
        UserInfo info = sdk.queryCurrentUserInfo();
        assertFalse(info.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN));
        assertFalse(info.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN));
    }

    @Test
    public void autoLoginUsesStoredSessionAndFallsBackToLoginScreen() throws Exception {
        login(R.id.lilith_sdk_login_guest, null);
        long uid = sdk.queryCurrentUserInfo().getAppUid();
        sdk.startLogin(game);
        await(() -> events.size() == 2);
        assertEquals("login TYPE_QUICK_LOGIN", events.get(1));
        assertEquals(uid, sdk.queryCurrentUserInfo().getAppUid());
        assertNull(shadowOf(game).getNextStartedActivity());

        ((AccountStore) SdkContext.getInstance().getStore(0)).saveSession(uid, "stale", LoginType.TYPE_QUICK_LOGIN);
        sdk.startLogin(game);
        await(() -> events.size() == 3);
        assertEquals("failed TYPE_AUTO_LOGIN 20", events.get(2));
        host();
    }

    @Test
    public void googleLoginBindsGoogle() throws Exception {
        LoginActivity host = login(R.id.lilith_sdk_login_google, googleAccount("g1"));

        assertEquals("login TYPE_GOOGLE_LOGIN", events.get(0));
        assertTrue(host.isFinishing());
        assertTrue(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_GOOGLE_LOGIN));
    }

    @Test
    public void cancelledGoogleLoginKeepsLoginScreen() throws Exception {
        sdk.startLogin(game);
        LoginActivity host = host();
        host.findViewById(R.id.lilith_sdk_login_google).performClick();
        answer(host, null);

        assertEquals("failed TYPE_GOOGLE_LOGIN -20", events.get(0));
        assertFalse(host.isFinishing());
        assertNull(sdk.queryCurrentUserInfo());
    }

    @Test
    public void facebookLoginHandsTokenToServerAfterLogin() throws Exception {
        server.addFacebookUser("f1", "Ann", "female", "fb-token-1");
        login(R.id.lilith_sdk_login_facebook, facebookAccount("f1", "fb-token-1"));

        assertEquals("login TYPE_FACEBOOK_LOGIN", events.get(0));
        long uid = sdk.queryCurrentUserInfo().getAppUid();
        await(() -> "fb-token-1".equals(server.getReportedFacebookToken(uid)));
    }

    @Test
    public void switchAccountDropsSessionAndShowsLoginScreen() throws Exception {
        login(R.id.lilith_sdk_login_guest, null);
        sdk.startSwitchAccount(game);

        assertNull(sdk.queryCurrentUserInfo());
        host();
        sdk.startLogin(game);
        host();
    }

    @Test
    public void bindGoogleLeavesFacebookPending() throws Exception {
        login(R.id.lilith_sdk_login_guest, null);
        bind(LoginType.TYPE_GOOGLE_LOGIN, googleAccount("g2"));

        assertEquals("bind true TYPE_GOOGLE_LOGIN", events.get(1));
        assertTrue(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_GOOGLE_LOGIN));
        assertFalse(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN));
    }

    @Test
    public void bindFacebook() throws Exception {
        server.addFacebookUser("f2", "Bob", "male", "fb-token-2");
        login(R.id.lilith_sdk_login_guest, null);
        bind(LoginType.TYPE_FACEBOOK_LOGIN, facebookAccount("f2", "fb-token-2"));

        assertEquals("bind true TYPE_FACEBOOK_LOGIN", events.get(1));
        assertTrue(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN));
    }

    @Test
    public void bindingAnAccountOfAnotherUserFailsWithBoundMessage() throws Exception {
        server.addFacebookUser("f3", "Cy", "male", "fb-token-3");
        server.addSdkUserForFacebook("f3");
        login(R.id.lilith_sdk_login_guest, null);
        bind(LoginType.TYPE_FACEBOOK_LOGIN, facebookAccount("f3", "fb-token-3"));

        assertEquals("bind false TYPE_FACEBOOK_LOGIN", events.get(1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Facebook"));
        assertFalse(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN));
    }

    @Test
    public void payIsReportedUnpaid() throws Exception {
        login(R.id.lilith_sdk_login_guest, null);
        server.putPrice("gem100", 99);
        sdk.startPay(game, "gem100", "gp");

        await(() -> events.size() == 2);
        assertEquals("pay false 99 gem100 TYPE_GOOGLE_PAY", events.get(1));
    }

    @Test
    public void likeOpensPageInBrowser() {
        sdk.facebookLikeWithBrowser(game, "https://example.com/page");
        LoginActivity host = host();

        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/page", started.getDataString());
    }

    @Test
    public void sharePhotoSharesPickedImage() throws Exception {
        sdk.facebookSharePhoto(game);
        LoginActivity host = host();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        answer(host, new Intent().setData(picked));

        await(host::isFinishing);
        assertTrue(ShareDialogHelper.getLastContent() instanceof SharePhotoContent);
    }

    @Test
    public void shareLinkGoesToShareDialog() {
        sdk.facebookShareLink(game, "https://example.com/a", "https://example.com/a.png", "Big Win", "Go now");

        Bundle content = (Bundle) ShareDialogHelper.getLastContent();
        assertEquals("https://example.com/a", content.getString("link"));
        assertEquals("Big Win", content.getString("title"));
    }

    @Test
    public void appInviteReportsTargetCount() {
        Bundle[] result = new Bundle[1];
        sdk.facebookAppInvite(game, "https://example.com/app", new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errCode, Bundle params) {
                result[0] = params;
            }
        });
        answer(host(), new Intent().putExtra("didComplete", 3));

        assertEquals(3, result[0].getInt("share_target_count"));
    }

    @Test
    public void facebookPermissionAndProfileFallBackToStoredAccount() throws Exception {
        BaseLoginManager facebook = (BaseLoginManager) SdkContext.getInstance().getManager(1);
        List<Bundle> profiles = new ArrayList<>();
        LoginCallback callback = (success, code, data) -> profiles.add(data);
        facebook.handleCommand("acquireThirdPartyInfo", callback);
        assertNull(profiles.get(0));

        server.addFacebookUser("f4", "Di", "female", "fb-token-4");
        login(R.id.lilith_sdk_login_facebook, facebookAccount("f4", "fb-token-4"));
        assertEquals(true, facebook.handleCommand("isFacebookContainsPermission", "user_friends"));
        assertEquals(false, facebook.handleCommand("isFacebookContainsPermission", "publish_actions"));

        LoginManager.getInstance().logOut();
        facebook.handleCommand("acquireThirdPartyInfo", callback);
        await(() -> profiles.size() == 2);
        ThirdPartyUserInfo info = (ThirdPartyUserInfo) profiles.get(1).getSerializable("userInfo");
        assertEquals("Di", info.getName());
        assertEquals(1, info.getGender());
    }

    @Test
    public void queryFriendsPagesThroughFriendsMappedToSdkIds() throws Exception {
        String[] friends = new String[27];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = "p" + i;
            server.addFacebookUser(friends[i], "Pal " + i, "male", "pal-token-" + i);
        }
        long first = server.addSdkUserForFacebook("p0");
        long last = server.addSdkUserForFacebook("p26");
        server.addFacebookUser("f5", "Ed", "male", "fb-token-5", friends);
        login(R.id.lilith_sdk_login_facebook, facebookAccount("f5", "fb-token-5"));

        List<Bundle> pages = new ArrayList<>();
        ((BaseLoginManager) SdkContext.getInstance().getManager(1)).handleCommand("queryFriends",
                (FriendsResultListener) (success, code, data) -> pages.add(data));
        await(() -> pages.size() == 2);

        assertTrue(pages.get(0).getBoolean("hasNext"));
        assertFalse(pages.get(1).getBoolean("hasNext"));
        assertEquals(1, pages.get(1).getInt("pageIndex"));
        List<?> firstPage = (List<?>) pages.get(0).getSerializable("userInfoList");
        List<?> lastPage = (List<?>) pages.get(1).getSerializable("userInfoList");
        assertEquals(String.valueOf(first), ((ThirdPartyUserInfo) firstPage.get(0)).getOpenId());
        assertEquals(String.valueOf(last), ((ThirdPartyUserInfo) lastPage.get(0)).getOpenId());
        assertEquals(1, firstPage.size());
    }

    @Test
    public void browserAndRateOpenUrl() {
        sdk.startBrowserActivity(game, "https://example.com/news", null);
        assertEquals("https://example.com/news", shadowOf(game).getNextStartedActivity().getDataString());
        sdk.showRate(game, "https://example.com/rate", null);
        assertEquals("https://example.com/rate", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void reportGoesToAttribution() {
        sdk.report("role_create", "tok1", new String[]{"r1", "s2"});

        List<String> tracked = AttributionClient.getEvents();
        assertEquals("role_create:tok1:[r1, s2]", tracked.get(tracked.size() - 1));
    }

    @Test
    public void googleAdIdIsKept() {
        String id = DeviceUtils.getGoogleAdId(game);

        assertFalse(id.isEmpty());
        assertEquals(id, DeviceUtils.getGoogleAdId(game));
    }

    @Test
    public void faqsAndConversationOpenSupportScreensWithRole() throws Exception {
        Bundle role = new Bundle();
        role.putString("actor ID", "42");
        role.putString("server ID", "7");
        sdk.showFAQs(game, role);
        assertEquals("com.teldevo.support.activity.HomeActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        sdk.showConversation(game, role);
        assertEquals("com.teldevo.support.activity.TicketActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        Intent login = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            login = started;
        }
        com.teldevo.support.model.UserInfo sent = login.getParcelableExtra("data");
        assertEquals("42", sent.getProperties().getString("actor ID"));
    }

    @Test
    public void crashHandlerReportsThenChainsToPreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> chained = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> chained.add(error));
        try {
            sdk.startLogin(game);
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), chained);
            File log = new File(LilithSdk.getContext().getFilesDir(), "dk_crash.log");
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
