/*
 * Connects the SDK's string-command interface to the Facebook SDK. handleCommand sends each
 * command to a step: follow-up work after login, profile lookup, a permission check or a friends
 * query. The login follow-up and the profile lookup build parameter maps and post tasks to the SDK
 * worker thread's handler, so their results arrive later through listeners and callbacks. The
 * friends query runs Graph API requests page by page, with a FriendsPageCallback attached to each
 * request. Static wrappers let other classes reach the private state field and the paging method.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.galnotra.sdk.BaseLoginManager;
import com.galnotra.sdk.DoAfterLoginListener;
import com.galnotra.sdk.FriendsPageCallback;
import com.galnotra.sdk.FriendsResultListener;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ThirdPartyAccount;
import com.galnotra.sdk.TokenRequestTask;
import com.galnotra.sdk.ThirdPartyInfoTask;
import com.galnotra.sdk.AccountStore;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FacebookLoginManager extends BaseLoginManager {

    private static final String TAG = "FacebookLoginManager";

    /**
     * A mutable pair of an enabled flag and an index, starting as disabled and -1. Both update and
     * copy lock the instance, so a copy never mixes old and new values from one update.
     */
    public static final class State {

        private boolean enabled = false;
        private int index = -1;

        private State() {
        }

        public State(byte unused) {
            this();
        }

        private synchronized State copy() {
            final State copied = new State();
            copied.index = index;
            copied.enabled = enabled;
            return copied;
        }

        public synchronized void update(boolean enabled, int index) {
            this.enabled = enabled;
            this.index = index;
        }
    }


    /**
     * Starts as null, and this class never creates one; only setState assigns it.
     */
    private State state;

    // Accessors used by the request callbacks.
    public static State getState(FacebookLoginManager manager) {
        return manager.state;
    }

    /**
     * Returns the instance it just stored, so a caller can assign it and use it in one expression.
     */
    public static State setState(FacebookLoginManager manager, State state) {
        manager.state = state;
        return state;
    }

    /**
     * Static wrapper that gives code outside this instance access to the private paging method.
     */
    public static void fetchFriendsPage(FacebookLoginManager manager, GraphRequest graphRequest, int pageIndex, FriendsResultListener listener) {
        manager.fetchFriendsPage(graphRequest, pageIndex, listener);
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public final Object handleCommand(String command, Object... inputMsgs) {
        Object retObj = null;

        if ("doAfterLogin".equals(command)) {
            doAfterLogin();
        }else if("acquireThirdPartyInfo".equals(command)){
            LoginCallback callback = (LoginCallback) inputMsgs[0];
            String openId = null;
            String accessToken = null;
            // Any exception from the Facebook SDK is swallowed and the token cleared, so the
            // stored-account fallback below runs.
            try {
                AccessToken accessT = AccessToken.getCurrentAccessToken();
                if(accessT != null) {
                    openId = accessT.getUserId();
                    accessToken = accessT.getToken();
                }
            }catch(Exception e) {
                accessToken = null;
            }
            // If either value is empty, both are replaced from the stored Facebook account of the
            // session user. If no account is found, the empty value stays and the next check
            // fails.
            if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                LoginSession loginSession = (LoginSession) SdkContext.getInstance().getManager(0);
                AccountStore accountStore = ((AccountStore) SdkContext.getInstance().getStore(0));
                ThirdPartyAccount account = accountStore.findAccount(loginSession.userId,LoginType.TYPE_FACEBOOK_LOGIN);
                if(account != null) {
                    openId = account.openId;
                    accessToken = account.accessToken;
                }
            }

            if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                // Failure is reported as code 40 with no data. With a null callback the failure is
                // dropped silently.
                if(callback != null) {
                    callback.onCallback(false, 40,null);
                }
            }else{
                ThirdPartyUserInfo userInfo = new ThirdPartyUserInfo();
                userInfo.setOpenId(openId);
                userInfo.setAccessToken(accessToken);

                Map<String, Object> reqParams = new HashMap<>();
                reqParams.put("fields", "name,picture,email,gender");
                reqParams.put("access_token", accessToken);
                // The lookup runs on the worker thread, so handleCommand returns null before the
                // profile arrives; the task receives the callback and the half-filled userInfo.
                SdkContext.getInstance().getWorkerThread().getHandler().post(new ThirdPartyInfoTask(this, reqParams, userInfo, callback));
            }

        }else if ("isFacebookContainsPermission".equals(command)) {
            String permission = (String) inputMsgs[0];
            boolean ret = false;
            if (permission != null) {
                AccessToken tk = AccessToken.getCurrentAccessToken();
                if (tk != null) {
                    Set<String> permissions = tk.getPermissions();
                    if (permissions != null) {
                        ret = permissions.contains(permission);
                    }
                }
            }
            // This is false when the permission is null, when there is no current token, or when
            // the token has no permission set.
            retObj = ret;
        }else if("queryFriends".equals(command)) {
            FriendsResultListener listener = (FriendsResultListener)inputMsgs[0];
            // The query starts at page 0, and the result is delivered to the listener, not
            // returned.
            queryFriends(listener);
        }

        return retObj;
    }

    /**
     * Unlike the profile lookup, this reads only the stored account and never the current
     * AccessToken. It returns without any callback when there is no account or its token is empty.
     */
    private void doAfterLogin() {
        LoginSession loginSession = (LoginSession) SdkContext.getInstance().getManager(0);

        AccountStore accountStore = ((AccountStore) SdkContext.getInstance().getStore(0));

        ThirdPartyAccount account = accountStore.findAccount(loginSession.userId,LoginType.TYPE_FACEBOOK_LOGIN);
        if(account == null || TextUtils.isEmpty(account.accessToken)) {
            return;
        }
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("token",account.accessToken);
        DoAfterLoginListener listener = new DoAfterLoginListener(this);
        SdkContext.getInstance().getWorkerThread().getHandler().post(new TokenRequestTask(this, reqParams, listener));
    }

    private void acquireThirdPartyInfo(LoginCallback callback) {
        String openId = null;
        String accessToken = null;
        try {
            AccessToken accessT = AccessToken.getCurrentAccessToken();
            if(accessT != null) {
                openId = accessT.getUserId();
                accessToken = accessT.getToken();
            }
        }catch(Exception e) {
            accessToken = null;
        }
        if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            LoginSession loginSession = (LoginSession) SdkContext.getInstance().getManager(0);
            AccountStore accountStore = ((AccountStore) SdkContext.getInstance().getStore(0));
            ThirdPartyAccount account = accountStore.findAccount(loginSession.userId,LoginType.TYPE_FACEBOOK_LOGIN);
            if(account != null) {
                openId = account.openId;
                accessToken = account.accessToken;
            }
        }

        if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            if(callback != null) {
                callback.onCallback(false, 40,null);
            }
        }else{
            ThirdPartyUserInfo userInfo = new ThirdPartyUserInfo();
            userInfo.setOpenId(openId);
            userInfo.setAccessToken(accessToken);

            Map<String, Object> reqParams = new HashMap<>();
            reqParams.put("fields", "name,picture,email,gender");
            reqParams.put("access_token", accessToken);
            SdkContext.getInstance().getWorkerThread().getHandler().post(new ThirdPartyInfoTask(this, reqParams, userInfo, callback));
        }
    }

    private static boolean hasPermission(String permission) {
        boolean ret = false;
        if (permission != null) {
            AccessToken tk = AccessToken.getCurrentAccessToken();
            if (tk != null) {
                Set<String> permissions = tk.getPermissions();
                if (permissions != null) {
                    ret = permissions.contains(permission);
                }
            }
        }
        return ret;
    }

    final void queryFriends(FriendsResultListener listener) {
        // The null callback given here is replaced in fetchFriendsPage before the request runs.
        GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),null);
        fetchFriendsPage(graphRequest,0, listener);
    }

    private void fetchFriendsPage(GraphRequest graphRequest,int pageIndex,FriendsResultListener listener) {
        // A null request is reported as a successful end of the list. The listener gets code 0,
        // this page index and hasNext set to false.
        if(graphRequest == null) {
            if(listener != null) {
                Bundle retBundle = new Bundle();
                retBundle.putInt("pageIndex",pageIndex);
                retBundle.putBoolean("hasNext",false);
                try {
                    listener.onResult(true, 0, retBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }else {
            Bundle params = new Bundle();
            params.putString("fields", "id,name,email,gender");
            // setParameters replaces the request's whole parameter bundle, so each page asks for
            // these four fields with at most 25 entries.
            params.putInt("limit", 25);
            graphRequest.setParameters(params);
            // The callback holds this manager, the listener, the page index and the request
            // itself, so it has what it needs when the response arrives.
            graphRequest.setCallback(new FriendsPageCallback(this,listener,pageIndex,graphRequest));
            // executeAsync returns at once, so this method finishes before any page data reaches
            // the listener.
            graphRequest.executeAsync();
        }
    }

}
