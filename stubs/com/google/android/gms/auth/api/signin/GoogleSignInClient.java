// Stand-in for Google Play services' GoogleSignInClient. Its sign-in screen is Android's own
// account chooser; GoogleSignIn reads the chosen account from the chooser's result.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }
}
