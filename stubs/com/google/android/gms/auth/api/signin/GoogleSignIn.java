// Stand-in for Google Play services' GoogleSignIn. No account is signed in until the app's sign-in
// screen has run and the user picked one; the account is then kept in the app's private
// "gms_signin" preferences, as Play services keeps it for the app.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static Context appContext;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences("gms_signin", Context.MODE_PRIVATE).getString("account", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || appContext == null)
            return new Task<>(null, new IllegalStateException("Sign-in cancelled"));
        appContext.getSharedPreferences("gms_signin", Context.MODE_PRIVATE).edit().putString("account", email).apply();
        return new Task<>(new GoogleSignInAccount(email), null);
    }
}
