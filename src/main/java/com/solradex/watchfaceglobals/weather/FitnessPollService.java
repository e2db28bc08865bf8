package com.solradex.watchfaceglobals.weather;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.solradex.watchfaceglobals.ActivityAPIRequestOauth;
import com.solradex.watchfaceglobals.ActivityGoogleSignIn;
import com.solradex.watchfaceglobals.AppResources;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.wearable.DataMap;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Gathers readings into stepCount, caloriesExpended, heartRate and distanceTraveled for ten
 * seconds, then sends whatever arrived.
 */
public class FitnessPollService extends PollServiceBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected PollResultListener resultListener;
    protected boolean useFitnessApi;

    private GoogleApiClient googleApiClient;
    private String apiMode = "";
    private com.google.android.gms.fitness.a.b dataListener = null;

    /**
     * -1 marks a value that never arrived. It is sent as "-1" or "-1.0".
     */
    private int stepCount = -1;
    private float caloriesExpended = -1, heartRate = -1;
    protected float distanceTraveled = -1;

    /**
     * Two paths. With useFitnessApi, requests are built here for the account. Otherwise a
     * GoogleApiClient is built, and a(Bundle) later attaches dataListener.
     */
    private void startPolling(){
        if (useFitnessApi) {
            apiMode = "HISTORY_API";

            // Without an account, the sign-in activity is launched and the service stops, so no
            // data or timestamp goes out this round.
            GoogleSignInAccount account = GoogleSignIn.a(this);
            if(account == null){
                try {
                    Intent launchIntent = new Intent(this, ActivityGoogleSignIn.class);
                    // A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                } catch (RuntimeException re) {
                    Toast.makeText(this, "Unable to poll fitness: " + re.getMessage(), Toast.LENGTH_LONG).show();
                }

                stopSelf();
                return;
            }

            // The window runs from local midnight today to now. For example, at 14:30 it spans
            // 52,200,000 ms.
            Calendar cal = Calendar.getInstance();
            Date now = new Date();
            cal.setTime(now);
            long endTime = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long startTime = cal.getTimeInMillis();

            // The span is at most about 90,000,000 ms even on a 25-hour day, far below
            // Integer.MAX_VALUE, so the int cast fits.
            com.google.android.gms.fitness.a.a readRequest = new com.google.android.gms.fitness.a.a.a_2()
                    .a(DataType.k, DataType.T)
                    .a(DataType.a_4, DataType.Q)
                    .a((int) (endTime - startTime), TimeUnit.MILLISECONDS)
                    .a(startTime, endTime, TimeUnit.MILLISECONDS)
                    .a();

            // The three requests are issued without waiting on each other. Each result overwrites
            // fields set by earlier ones, and anything arriving after the ten-second report is
            // never sent.
            Fitness.a(this, account).a(readRequest)
                    .a(new com.google.android.gms.d.e<com.google.android.gms.fitness.b.b>() {
                        @Override
                        public void a(com.google.android.gms.fitness.b.b dataReadResponse) {
                            for (Bucket bucket : dataReadResponse.c())
                                for (DataSet dataSet : bucket.c())
                                    processDataSet(dataSet);
                        }
                    })
                    .a(new com.google.android.gms.d.d() {
                        @Override
                        public void a(Exception e) {
                            Log.e("PollFitnessServiceBase", "Read request failed: " + e.getMessage());
                        }
                    });

            readRequest = new com.google.android.gms.fitness.a.a.a_2()
                    .a(DataType.s)
                    .a(1)
                    .a(startTime, endTime, TimeUnit.MILLISECONDS)
                    .a();

            Fitness.a(this, account).a(readRequest)
                    .a(new com.google.android.gms.d.e<com.google.android.gms.fitness.b.b>() {
                        @Override
                        public void a(com.google.android.gms.fitness.b.b dataReadResponse) {
                            for (DataSet dataSet : dataReadResponse.b())
                                processDataSet(dataSet);
                        }
                    })
                    .a(new com.google.android.gms.d.d() {
                        @Override
                        public void a(Exception e) {
                            Log.e("PollFitnessServiceBase", "Read request failed: " + e.getMessage());
                        }
                    });

            Fitness.a(this, account).a(DataType.v)
                    .a(new com.google.android.gms.d.e<DataSet>() {
                        @Override
                        public void a(DataSet dataSet) {
                            processDataSet(dataSet);
                        }
                    })
                    .a(new com.google.android.gms.d.d() {
                        @Override
                        public void a(Exception e) {
                            Log.e("PollFitnessServiceBase", "Read request failed: " + e.getMessage());
                        }
                    });
        } else {
            apiMode = "SENSORS_API";

            googleApiClient = new GoogleApiClient.Builder(this)
                    .a()
                    .a(Fitness.b_3)
                    .a(Fitness.d_3)
                    .a(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                    .a(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                    .a(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                    .a((GoogleApiClient.ConnectionCallbacks) this)
                    .a((GoogleApiClient.OnConnectionFailedListener) this)
                    .c();

            // dataListener is only created once a(Bundle) runs.
            googleApiClient.e();
        }

        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "polling_begin", "", true);

        // Report whatever data arrived within ten seconds, then release the client and stop
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler is posted on every path that reaches here. Even after an early
                // stopSelf in a(int) or a(ConnectionResult), this report still fires with whatever
                // values are set.
                reportFitnessData();
                saveLastUpdate();

                // dataListener is only set in a(Bundle). If that never ran, it stays null and
                // nothing is removed.
                if(!useFitnessApi && dataListener != null)
                    Fitness.c.a(googleApiClient, dataListener);

                // The history path leaves googleApiClient null, so this check skips it.
                if(googleApiClient != null && googleApiClient.j())
                    googleApiClient.g();

                stopSelf();
            }
        }, 10000);
    }

    /**
     * Each field is stored in the member chosen by the point's type, so with several fields the
     * last one wins. Any exception becomes a toast and the point is dropped.
     */
    private void processDataPoint(DataPoint dataPoint){
        try {
            String type = dataPoint.b().a();

            Log.i("PollFitnessServiceBase", "Data point:");
            Log.i("PollFitnessServiceBase", "\tType: " + type);

            for (Field field : dataPoint.b().b()) {
                Log.i("PollFitnessServiceBase", "\tField: " + field.a() + " Value: " + dataPoint.a(field));

                // Distance is scaled by 0.000621371, so a reading of 5000 is stored as about
                // 3.107.
                if(type.equals(DataType.a_4.a()))
                    stepCount = dataPoint.a(field).c();
                else if(type.equals(DataType.k.a()))
                    caloriesExpended = dataPoint.a(field).d();
                else if(type.equals(DataType.v.a()))
                    distanceTraveled = dataPoint.a(field).d() * 0.000621371F;
                else if(type.equals(DataType.s.a()))
                    heartRate = dataPoint.a(field).d();
                else
                    Log.d("PollFitnessServiceBase", "Unknown data type: " + type);
            }
        } catch (Exception e){
            Toast.makeText(this, "Unable to process fitness data: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void processDataSet(DataSet dataSet) {
        Log.i("PollFitnessServiceBase", "Data returned for Data type: " + dataSet.b().a());

        for (DataPoint dataPoint : dataSet.c())
            processDataPoint(dataPoint);
    }

    /**
     * Values are sent as strings, and floats keep a decimal, for example "12.5" or "-1.0".
     */
    private void reportFitnessData(){
        Log.d("PollFitnessServiceBase", "Steps: " + String.valueOf(stepCount));
        Log.d("PollFitnessServiceBase", "Calories: " + String.valueOf(caloriesExpended));
        Log.d("PollFitnessServiceBase", "Heart rate: " + String.valueOf(heartRate));
        Log.d("PollFitnessServiceBase", "Distance traveled: " + String.valueOf(distanceTraveled));

        DataMap wearDataMap = new DataMap();
        wearDataMap.a("stepCount", String.valueOf(stepCount));
        wearDataMap.a("caloriesExpended", String.valueOf(caloriesExpended));
        wearDataMap.a("heartRate", String.valueOf(heartRate));
        wearDataMap.a("distanceTraveled", String.valueOf(distanceTraveled));

        resultListener.onDataReady(wearDataMap);
        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "polling_complete", "", true);
    }

    @Override
    public void a(int cause) {
        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "api_connection_suspended", "Cause: " + String.valueOf(cause), true);
        stopSelf();
    }

    @Override
    public void a(Bundle bundle) {
        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "api_connected", "", true);

        dataListener = new com.google.android.gms.fitness.a.b() {
            @Override
            public void a(DataPoint dataPoint) {
                processDataPoint(dataPoint);
            }
        };

        Fitness.c.a(googleApiClient, new com.google.android.gms.fitness.a.c.a().a(DataType.TYPE_STEP_COUNT_CUMULATIVE).a(), dataListener);
        Fitness.c.a(googleApiClient, new com.google.android.gms.fitness.a.c.a().a(DataType.k).a(), dataListener);
        Fitness.c.a(googleApiClient, new com.google.android.gms.fitness.a.c.a().a(DataType.s).a(), dataListener);
        Fitness.c.a(googleApiClient, new com.google.android.gms.fitness.a.c.a().a(DataType.v).a(), dataListener);
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "api_connection_failed", "Cause: " + connectionResult.c(), true);

        if(connectionResult.a()){
            try {
                Intent launchIntent = new Intent(this, ActivityAPIRequestOauth.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } catch (RuntimeException re) {
                Toast.makeText(this, "Unable to poll fitness: " + re.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        stopSelf();
    }

    @Override
    protected String getTimestampKey() {
        return "lastFitnessUpdate";
    }

    protected void loadPreferences(){
        Resources res = getResources();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the preference is unset.
        useFitnessApi = sp.getBoolean(res.getString(AppResources.PreferenceKeys.use_google_fit_data_key), true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null or unmatched actions fall through to the default start handling without polling.
        if(intent == null || intent.getAction() == null)
            return super.onStartCommand(intent, flags, startId);

        if(intent.getAction().equals("com.examplevendor.omegawatchface.action.poll_fitness")){
            Log.d("PollFitnessServiceBase", "Checking fitness");
            loadPreferences();

            // Missing BODY_SENSORS permission stops the service without sending data or saving a
            // timestamp, on both paths.
            if (android.support.v4.a.b.a(this, Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED)
                stopSelf();
            else
                startPolling();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
