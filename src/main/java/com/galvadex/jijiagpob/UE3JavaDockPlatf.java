/*
 * Bridges the native game side to a third-party login, payment, Facebook and customer-service SDK.
 * Native calls arrive as public methods, usually with comma-separated strings, and are forwarded
 * to the SDK singleton. Results come back through the registered observer and are pushed to the
 * native side by name through NativeCallBack_CommonFuncForJavaCallUs. onCreate must run first
 * because it stores the app that every later call uses. Login state (uid, login type, whether a
 * login is in progress) and the cached advertising id are shared between the callbacks and the
 * public methods.
 */
package com.galvadex.jijiagpob;

import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

/**
 * UE3JavaDockPlatf
 * 
 * 功能：同Lilith SDK平台相关的各个接口
 *
 */
public class UE3JavaDockPlatf
{
	private long mCurrentUid = 0;
	private String mGoogleAdId = "";
	/**
	 * True from Login or Logout until onLoginFinish or onLoginFailed clears it; onResume reads it
	 * to decide whether to restart the account switch.
	 */
	private boolean bSDKLogining = false;
	
	private LoginType mLoginType;// 登录方式
	
	private UE3JavaApp mApp;	

	/**
	 * Expects exactly eight comma-separated fields in the order logged below. Any other count is
	 * only logged and yields an empty Bundle. For example, "7,Ann,3,20,1,t0,t1,1" maps "7" to
	 * "actor ID" and "1" to "isEnterGame".
	 */
	private Bundle createCSBundle(String params) {
		String[] paramsAry = params.split(",");
		Bundle bundle = new Bundle();
		if (paramsAry.length != 8) {	
			Logger.LogOut("createCSBundle   paramsAry.length = " + paramsAry.length + "\n" + "params = " + params);
		}else {
			Logger.LogOut("actor ID = " + paramsAry[0]
					+ "----actor name = " + paramsAry[1]
					+ "----server ID = " + paramsAry[2]
					+ "----actor level = " + paramsAry[3]
					+ "----VIP Level = " + paramsAry[4]
					+ "----create time = " + paramsAry[5]
					+ "----last login time = " + paramsAry[6]
					+ "----isEnterGame = " + paramsAry[7]
					);
			
			bundle.putString("actor ID", paramsAry[0]); // 角色ID
			bundle.putString("actor name", paramsAry[1]);	 // 角色名
			bundle.putString("server ID", paramsAry[2]); // 角色对应服务器ID
			bundle.putString("actor Level", paramsAry[3]);	// 角色等级
			bundle.putString("VIP Level", paramsAry[4]); // VIP等级
			bundle.putString("create time", paramsAry[5]); // 角色创建时间
			bundle.putString("last login time", paramsAry[6]);	 // 角色最后一次登录时间
			bundle.putString("isEnterGame", paramsAry[7]); // 是否进入游戏
		}
		return bundle;
	}
	
	public static UE3JavaDockPlatf DockPlatfSupport = null;
	
	/*
	 / 加入Observer
	 */
	private final SDKObserver mObserver = new SDKObserver() {

        /**
        /登录逻辑完成后的回调
        */
		@Override
		protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
			/* 登录结束 */
			bSDKLogining = false;
			mCurrentUid = appUid;
			mLoginType = loginType;
			// Only a quick login counts as a guest, so the flag is "1" for it and "0" for every
			// other type, including null.
			String sIsGuest = (loginType == LoginType.TYPE_QUICK_LOGIN) ? "1" : "0";
			
			Logger.LogOut("Lilith: login finish: uid = " + appUid
					+ ", loginType:" +  (loginType == null ? -1 : loginType.getLoginType())
					+ ", authType:" + (loginType == null ? -1 : (loginType.getAuthType() 
							 + ", channel id:" + AppUtils.getChannelID(mApp)
							 + ", sdk version:" + AppUtils.getSDKVersionCode(mApp)))
					);
			
			/* 将结果回传给UE3 */
			String params = appToken + "," + mCurrentUid + "," + sIsGuest;
			Logger.LogOut("Lilith: onLoginFinish uid = " + mCurrentUid + ", isGuest = " + sIsGuest);
			// The native side gets "token,uid,isGuest"; for example, token abc, uid 42 and a quick
			// login give "abc,42,1".
			mApp.NativeCallBack_CommonFuncForJavaCallUs("PostLoginDockPlatf", params);
			
			String deviceId = DeviceUtils.getAndroidId(mApp);
			String os = "android";
			String os_version = DeviceUtils.getOSVersion();
			int resolution = AppUtils.getVersionCode(mApp);
			String phone_model = DeviceUtils.getDeviceModel();
			String phone_memory = mApp.MemTotalSizeStr;
			String game_version = mApp.getPackageVersion();
			String channel_id  = AppUtils.getChannelID(mApp);		
			
			// Nine device fields are joined in a fixed order with the two-character separator
			// "[]". The ad id part is empty unless LilithGetGoogleAdId ran after the last Logout.
			String strSeparator = "[]";
			params = deviceId + strSeparator;
			params += mGoogleAdId + strSeparator;
			params += os + strSeparator;
			params += os_version + strSeparator;
			params += resolution + strSeparator;
			params += phone_model + strSeparator;
			params += phone_memory + strSeparator;
			params += game_version + strSeparator;
			params += channel_id;
			Logger.LogOut("Lilith: onLoginFinish device params = " + params);
			mApp.NativeCallBack_CommonFuncForJavaCallUs("LilithSetDeviceParams", params);
		}
		
		@Override
		protected void onLoginFailed(LoginType loginType, int errCode) {
			bSDKLogining = false;
			
			// Only the in-progress flag is reset; nothing is reported to the native side on
			// failure.
			if (loginType == LoginType.TYPE_AUTO_LOGIN) {
			} else if (loginType == null) {
			}
		}
		
		/*
		 * success: 来自开发者使用bindLogin接口中的回调 
		 */
		@Override
		protected void onBindFinish(final boolean success, final long appUid, final String appToken, final LoginType loginType) {
			Logger.LogOut("Lilith: bind finish: success = " + success + ", uid = " + appUid
					+ ", loginType = " + (loginType == null ? -1 : loginType.getLoginType())
					+ ", authType = " + (loginType == null ? -1 : loginType.getAuthType())
					);
			
			// The result sent is "1,Google" or "1,Facebook" on success, "1,null" on success with
			// another type, and "0,null" on failure.
			String sLoginType = "null";
			String sSuccess = "0";
			if (success) {
				sSuccess = "1";
				
				if (loginType == LoginType.TYPE_GOOGLE_LOGIN) {
					sLoginType = "Google"; 
				} else if (loginType == LoginType.TYPE_FACEBOOK_LOGIN) {
					sLoginType = "Facebook"; 
				}
			}
			
			String paramsStr = sSuccess + "," + sLoginType;
			mApp.NativeCallBack_CommonFuncForJavaCallUs("LilithPostBindLoginType", paramsStr);
		}

		@Override
		protected void onPayFinish(boolean success, int price, String itemID, PayType payType) {
			// Only logged here; no payment result is forwarded to the native side.
			Logger.LogOut("Lilith: pay finish: success = " + success + ", price = " + price 
					+ ", itemID = " + itemID
					+ ", paytype = " + (payType == null ? -1 : payType.getPayType())
					);

		}
	};
	
	/**
	 * Stores the app before registering the observer, because the callbacks dereference mApp.
	 */
	public void onCreate(UE3JavaApp InActivity)
	{
		Logger.LogOut("Lilith: onCreate");
		mApp =InActivity;
		
		LilithSDK.getInstance().addSDKObserver(mObserver);
	}

	public void onDestroy() {
		Logger.LogOut("Lilith: onDestroy");
		// Unregisters the same observer instance added in onCreate, so callbacks stop after
		// destroy.
		LilithSDK.getInstance().removeSDKObserver(mObserver);
	}
	
	public void onResume(){
		Logger.LogOut("Lilith: onResume");
		LilithSDK.getInstance().reportResume(mApp);
		// If a login was still in progress while the rendering surface was destroyed, the account
		// switch flow is started again on resume.
		if (bSDKLogining && mApp.bSurfaceDestroyed) {
			Logger.LogOut("Lilith: bSDKLogining = true----mApp.bSurfaceDestroyed = true");
			LilithSDK.getInstance().startSwitchAccount(mApp);
		}
	}

	public void onPause(){
		Logger.LogOut("Lilith: onPause");
		LilithSDK.getInstance().reportPause(mApp);
	}

	public void Login(){
		bSDKLogining = true;
		LilithSDK.getInstance().startLogin(mApp);
		// The default login background is set after startLogin is requested.
		LilithSDK.getInstance().setDefaultLoginBackground(R.drawable.bg);// bg is pic resource name in drawable/R.java
	}
	
	public void Logout(){
		bSDKLogining = true;
		// Clears the cached ad id, so the next login's device params carry an empty ad id unless
		// it is fetched again.
		mGoogleAdId = "";
		LilithSDK.getInstance().startSwitchAccount(mApp);
	}
	/**
	 * Payment
	 * @param payParams
	 * payParams:PayItemID,ChannelID
	 * ChannelID:uc/gp/...
	 */
	public void Payment(String payParams){
		Logger.LogOut("Lilith: Payment payParams = " + payParams);
		
		String[] paramsAry = payParams.split(",");
		// Only "itemId,channelId" with exactly two fields starts a payment; any other count does
		// nothing beyond the log.
		if (paramsAry.length == 2) {
			String payItemID = paramsAry[0];
			String channelID = paramsAry[1];
			LilithSDK.getInstance().startPay(mApp, payItemID, channelID);
		}
	}	

	public void LilithBindLoginType(String type){
		Logger.LogOut("Lilith: LilithBindLoginType type = " + type);
		
		LoginType loginType = null;
		// Matching is case-sensitive; any value other than "Google" or "Facebook" logs a failure
		// and binds nothing.
		if (type.equals("Google")) {
			loginType = LoginType.TYPE_GOOGLE_LOGIN; 
		} else if (type.equals("Facebook")) {
			loginType = LoginType.TYPE_FACEBOOK_LOGIN; 
		}
		
		if (loginType != null) {
			LilithSDK.getInstance().bindLogin(mApp, loginType);
		} else {
			Logger.LogOut("Lilith: bind login type failure");
		}
	}
	
	public void LilithFBLikeWithBrowser(String url){
		Logger.LogOut("Lilith: LilithFBLikeWithBrowser url = " + url);
		LilithSDK.getInstance().facebookLikeWithBrowser(mApp, "https://" + url);
	}
	
	public void LilithFBSharePhoto(){
		Logger.LogOut("Lilith: LilithFBSharePhoto");
		LilithSDK.getInstance().facebookSharePhoto(mApp);
	}
	
	public void LilithFBShareLink(String linkParams){
		Logger.LogOut("Lilith: LilithFBShareLink linkParams = " + linkParams);
	
		StringBuffer sb=new StringBuffer();
		
		// Every underscore becomes a space before the '#' split. For example,
		// "a.com/x#b.com/y#My_Title#Nice_game" gives the title "My Title" and the description
		// "Nice game".
		String[] paramsAry = linkParams.split("_");
		if (paramsAry.length > 1) { // replace '_' with spaces
			int len = paramsAry.length;
			for (int i = 0; i < len; i++) {
				if (i > 0) {
					sb.append(" ");
				}
				sb.append(paramsAry[i]);
			}
			linkParams = sb.toString();
		}
		
		Logger.LogOut("Lilith: After processing linkParams = " + linkParams);
		
		// The four '#'-separated parts are, in order, link, preview image, title and description.
		paramsAry = linkParams.split("#");
		String linkUrl = paramsAry[0];
		String previewUrl = paramsAry[1];
		String title = paramsAry[2];
		String desc = paramsAry[3];
		
		LilithSDK.getInstance().facebookShareLink(mApp, "https://" + linkUrl, "https://" + previewUrl, title, desc);
	}
	
	public void LilithFBAppInvite(String url){
		Logger.LogOut("Lilith: LilithFBAppInvite url = " + url);
		LilithSDK.getInstance().facebookAppInvite(mApp, "https://" + url, new SDKRemoteCallback() {
			
			@Override
			public void onCallback(boolean success, int errCode, Bundle params) {
				// On success the callback logs how many targets the invite went to, using 0 if the
				// key is absent.
				if (success && params != null) {
					Logger.LogOut("Lilith: receive count is " + params.getInt("share_target_count", 0));
				}
			}
		});
	}
	
	public void LilithStartBrowserActivity(String url){
		Logger.LogOut("Lilith: LilithStartBrowserActivity url = " + url);
		LilithSDK.getInstance().startBrowserActivity(mApp,  "https://" + url, null);
	}
	
	public void LilithShowFAQs(String params){
		Logger.LogOut("Lilith: LilithShowFAQs");
		LilithSDK.getInstance().showFAQs(mApp, createCSBundle(params));
	}
	
	public void LilithShowConversation(String params){
		Logger.LogOut("Lilith: LilithShowConversation");
		LilithSDK.getInstance().showConversation(mApp, createCSBundle(params));
	}
	
	public void LilithShowRate(String url){
		Logger.LogOut("Lilith: LilithShowRate url = " + url);
		LilithSDK.getInstance().showRate(mApp, "https://" + url, null);
	}

	/**
	 * Reports the login types the current user has not yet bound. If neither is bound the result
	 * is "Google,Facebook"; if only Google is bound it is "Facebook"; if both are bound or there
	 * is no user info it is "None".
	 */
	public void LilithGetPendingBindLoginTypes(){		
		String typeParams = "";
		UserInfo info = LilithSDK.getInstance().queryCurrentUserInfo();
		if (info != null) {
			if (!info.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN)) {
				typeParams += "Google,";
			}
			if (!info.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN)) {
				typeParams += "Facebook";
			}
		}
		if (typeParams == "") {
			typeParams = "None";
		}
		
		Logger.LogOut("Lilith: LilithGetPendingBindLoginTypes typeParams = " + typeParams);
		mApp.NativeCallBack_CommonFuncForJavaCallUs("LilithPostGetPendingBindLoginTypes", typeParams);
	}
	
	public void LilithReport(String params){
		Logger.LogOut("Lilith: LilithReport params = " + params);
		// The first field selects the event. Level-up and purchase events need "name,token,value"
		// (three fields), and role create and role login need four. Any other event name is
		// neither reported nor logged as an error.
		String[] paramsAry = params.split(",");
		String eventName = paramsAry[0];
		boolean bError = false;
		if (eventName.equals("role_levelup") || eventName.equals("Purchase") || eventName.equals("vip_levelup")) {
			bError = (paramsAry.length != 3);
			if (!bError) {
				LilithSDK.getInstance().report(paramsAry[0], paramsAry[1], new String[]{paramsAry[2]});
				Logger.LogOut("Lilith: LilithReport eventName = " + paramsAry[0] + "----token = " + paramsAry[1]
						+ "----value1 = " + paramsAry[2]);
			}
		} else if (eventName.equals("role_create") || eventName.equals("role_login")) {
			bError = (paramsAry.length != 4);
			if (!bError) {
				LilithSDK.getInstance().report(paramsAry[0], paramsAry[1], new String[]{paramsAry[2], paramsAry[3]});
				Logger.LogOut("Lilith: LilithReport eventName = " + paramsAry[0] + "----token = " + paramsAry[1]
						+ "----value1 = " + paramsAry[2]
						+ "----value2 = " + paramsAry[3]);
			}
			
		}
		
		if (bError) {
			Logger.LogOut("Lilith: LilithReport----the params's length of " + eventName + " is wrong----length = " + paramsAry.length);
		}
		
	}
	
	public void LilithGetGoogleAdId(){
		Logger.LogOut("Lilith: LilithGetGoogleAdId");
		// Caches the id for the device params sent after the next login finishes.
		mGoogleAdId = DeviceUtils.getGoogleAdId(mApp);
	}
	
	public void LilithOpenWebPage(String inURL){
		Logger.LogOut("Lilith: LilithShowRate");
		// Unlike the other browser helpers, the URL is passed through unchanged, so it must
		// already include its scheme.
		LilithSDK.getInstance().startBrowserActivity(mApp, inURL, null);
	}
	
	public void ShowExitDialog() {
		// Delegates to the app, which builds the exit dialog.
		mApp.BuildExitDialog();
	}
	
}
