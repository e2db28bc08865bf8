// Stand-in for Google Fit's entry point (Google Play services).
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;

public class Fitness {
    public static final Api SENSORS_API = new Api("Fitness.SENSORS_API");
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final SensorsApi SensorsApi = new SensorsApi();

    /**
     * The account is ignored here, while Google Fit reads that account's history.
     */
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context);
    }
}
