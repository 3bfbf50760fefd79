package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galvadex.jijiagpob.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * The SDK's screen: in mode "login" the guest, Google and Facebook choices on the login
 * background; in the other modes (bind, like, invite, photo) it hosts that third-party flow and
 * hands every activity result to SdkContext.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private String mMode;

    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = LilithSDK.getInstance().mLocale;
        if (locale != null) {
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(locale);
            base = base.createConfigurationContext(config);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LilithSDK sdk = LilithSDK.getInstance();
        if (sdk.mOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(sdk.mOrientation);
        }
        mMode = getIntent().getStringExtra("mode");
        String arg = getIntent().getStringExtra("arg");
        if ("login".equals(mMode)) {
            setContentView(R.layout.lilith_sdk_login);
            if (sdk.mLoginBackground != 0) {
                findViewById(R.id.lilith_sdk_login_root).setBackgroundResource(sdk.mLoginBackground);
            }
            findViewById(R.id.lilith_sdk_login_guest).setOnClickListener(this);
            findViewById(R.id.lilith_sdk_login_google).setOnClickListener(this);
            findViewById(R.id.lilith_sdk_login_facebook).setOnClickListener(this);
        } else if ("bind".equals(mMode)) {
            if (LoginType.valueOf(arg) == LoginType.TYPE_GOOGLE_LOGIN) {
                new GoogleLoginStrategy(this, true).startLogin();
            } else {
                new FacebookLoginStrategy(this, true, null).startLogin();
            }
        } else {
            FacebookLoginStrategy facebook = new FacebookLoginStrategy(this, false, sdk.mHostCallback);
            if ("like".equals(mMode)) {
                facebook.like(arg);
            } else if ("invite".equals(mMode)) {
                facebook.appInvite(arg);
            } else {
                facebook.sharePhoto();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One third-party flow at a time receives results.
        SdkContext.getInstance().releaseTasks();
        int id = view.getId();
        if (id == R.id.lilith_sdk_login_guest) {
            LilithSDK.session().login(LoginType.TYPE_QUICK_LOGIN, false, new HashMap<String, String>(), null, new LoginCallback() {
                @Override
                public void onCallback(boolean success, int code, Bundle data) {
                    if (success) {
                        finish();
                    } else {
                        ErrorHandler.handle(LoginActivity.this, code);
                    }
                }
            });
        } else if (id == R.id.lilith_sdk_login_google) {
            new GoogleLoginStrategy(this, false).startLogin();
        } else {
            new FacebookLoginStrategy(this, false, null).startLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkContext.getInstance().onActivityResult(requestCode, resultCode, data);
        if ("like".equals(mMode) || "invite".equals(mMode)) {
            finish();
        }
    }

    /**
     * Leaving the login screen without logging in fails the login with no type and -20.
     */
    @Override
    public void onBackPressed() {
        if ("login".equals(mMode)) {
            LilithSDK.session().fail(null, false, -20, null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        SdkContext.getInstance().releaseTasks();
        super.onDestroy();
    }
}
