package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' sign-in API. The sign-in screen answers with extras "id",
 * "id_token" and "status" (0 success); no result data is a cancelled sign-in (12501).
 */
public final class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null, new Status(12501));
            }
            String id = data.getStringExtra("id");
            return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id, data.getStringExtra("id_token")),
                    new Status(data.getIntExtra("status", 0)));
        }

        public PendingResult signOut(GoogleApiClient client) {
            return new PendingResult(new Status(0));
        }
    }
}
