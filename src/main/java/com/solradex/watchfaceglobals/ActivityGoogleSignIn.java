/*
 * Starts Google sign-in as soon as the activity is created, asking for read access to fitness
 * activity, body and location data, then logs a failed result and finishes, so the activity shows
 * nothing of its own.
 */
package com.solradex.watchfaceglobals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Runs the Google sign-in with the fitness scopes, so that the fitness polls have an account, and
 * closes.
 */
public class ActivityGoogleSignIn extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/fitness.activity.read"),
                        new Scope("https://www.googleapis.com/auth/fitness.body.read"),
                        new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .build();
        // Request code 1 is not checked in onActivityResult, which treats any returned result as
        // the sign-in answer.
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only failure gets a listener; the account from a success is not read here, and finish
        // below runs without waiting for the task to complete.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("ActivityGoogleSignIn", "Sign-in failed: " + e.getMessage());
            }
        });
        finish();
    }
}
