// Stand-in for Google Play services' GoogleApiClient. It connects when the app's sign-in screen
// has given an account (see GoogleSignIn) and otherwise fails with a resolvable result; the
// callbacks run on the main thread, as the real client runs them, and none runs after disconnect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        /**
         * This stub never calls onConnectionSuspended.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (GoogleSignIn.getLastSignedInAccount(context) != null) {
                    connected = true;
                    for (ConnectionCallbacks callback : callbacks)
                        callback.onConnected(null);
                } else {
                    ConnectionResult result = new ConnectionResult("SIGN_IN_REQUIRED", true);
                    for (OnConnectionFailedListener listener : failedListeners)
                        listener.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * useDefaultAccount, addApi and addScope do nothing in this stub, while the real builder
         * records them and connect then asks for those APIs and scopes.
         */
        public Builder useDefaultAccount() {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
