/*
 * A started service that gathers today's steps, calories, heart rate and distance and reports them
 * once, as strings, through resultListener. onStartCommand acts only on the poll_fitness action;
 * it loads the Google Fit preference and requires BODY_SENSORS before calling startPolling. One
 * path reads the History API for the signed-in account. The other connects a GoogleApiClient, and
 * onConnected subscribes a sensor listener. Both paths write the shared stepCount,
 * caloriesExpended, heartRate and distanceTraveled fields through processDataPoint. A ten-second
 * timer posted by startPolling then reports whatever arrived, records lastFitnessUpdate, tears
 * down the client and stops the service.
 */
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

public class FitnessPollService extends PollServiceBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected PollResultListener resultListener;
    /**
     * Set by loadPreferences. It chooses between the History API path and the GoogleApiClient
     * sensor path, and it also decides whether the final timer removes the sensor listener.
     */
    protected boolean useFitnessApi;

    private GoogleApiClient googleApiClient;
    /**
     * Label of the chosen path, HISTORY_API or SENSORS_API, included in every logEvent; it stays
     * empty until startPolling picks a path.
     */
    private String apiMode = "";
    /**
     * Created only in onConnected, so it stays null when the client never connects.
     */
    private com.google.android.gms.fitness.request.OnDataPointListener dataListener = null;

    /**
     * -1 marks a value that no data point has supplied; reportFitnessData sends it as "-1", or as
     * "-1.0" for the float fields.
     */
    private int stepCount = -1;
    private float caloriesExpended = -1, heartRate = -1;
    /**
     * Holds miles, not metres, because processDataPoint scales the distance before storing it.
     */
    protected float distanceTraveled = -1;

    /**
     * Two paths. With useFitnessApi, requests are built here for the account. Otherwise a
     * GoogleApiClient is built, and onConnected later attaches dataListener.
     */
    private void startPolling(){
        if (useFitnessApi) {
            apiMode = "HISTORY_API";

            // With no signed-in account the sign-in activity is launched and the service stops
            // before the timer is posted, so nothing is reported for this poll.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if(account == null){
                try {
                    Intent launchIntent = new Intent(this, ActivityGoogleSignIn.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                } catch (RuntimeException re) {
                    Toast.makeText(this, "Unable to poll fitness: " + re.getMessage(), Toast.LENGTH_LONG).show();
                }

                stopSelf();
                return;
            }

            // The window runs from local midnight today up to now; at 09:30 it spans 34,200,000
            // ms.
            Calendar cal = Calendar.getInstance();
            Date now = new Date();
            cal.setTime(now);
            long endTime = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long startTime = cal.getTimeInMillis();

            // Bucketing by the full window length gives a single bucket, so each aggregate comes
            // back as one day total. The int cast holds because a day's millis stay far below
            // Integer.MAX_VALUE.
            com.google.android.gms.fitness.request.DataReadRequest readRequest = new com.google.android.gms.fitness.request.DataReadRequest.Builder()
                    .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                    .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .bucketByTime((int) (endTime - startTime), TimeUnit.MILLISECONDS)
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build();

            // The three reads run asynchronously and independently. A result that lands after the
            // ten-second timer still updates the fields but misses the report already sent.
            Fitness.getHistoryClient(this, account).readData(readRequest)
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.fitness.result.DataReadResponse>() {
                        @Override
                        public void onSuccess(com.google.android.gms.fitness.result.DataReadResponse dataReadResponse) {
                            for (Bucket bucket : dataReadResponse.getBuckets())
                                for (DataSet dataSet : bucket.getDataSets())
                                    processDataSet(dataSet);
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("PollFitnessServiceBase", "Read request failed: " + e.getMessage());
                        }
                    });

            // Reads raw heart-rate samples in the same window, and setLimit(1) caps the reply at
            // one point.
            readRequest = new com.google.android.gms.fitness.request.DataReadRequest.Builder()
                    .read(DataType.TYPE_HEART_RATE_BPM)
                    .setLimit(1)
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build();

            Fitness.getHistoryClient(this, account).readData(readRequest)
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.fitness.result.DataReadResponse>() {
                        @Override
                        public void onSuccess(com.google.android.gms.fitness.result.DataReadResponse dataReadResponse) {
                            for (DataSet dataSet : dataReadResponse.getDataSets())
                                processDataSet(dataSet);
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("PollFitnessServiceBase", "Read request failed: " + e.getMessage());
                        }
                    });

            // readDailyTotal returns today's distance as a single DataSet, so no request or
            // bucketing is built for it.
            Fitness.getHistoryClient(this, account).readDailyTotal(DataType.TYPE_DISTANCE_DELTA)
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<DataSet>() {
                        @Override
                        public void onSuccess(DataSet dataSet) {
                            processDataSet(dataSet);
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("PollFitnessServiceBase", "Read request failed: " + e.getMessage());
                        }
                    });
        } else {
            apiMode = "SENSORS_API";

            // The sensor path uses the default account with read scopes for activity, body and
            // location data. Its callbacks go to this service's onConnected, onConnectionSuspended
            // and onConnectionFailed.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .useDefaultAccount()
                    .addApi(Fitness.SENSORS_API)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // dataListener is only created once onConnected runs.
            googleApiClient.connect();
        }

        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "polling_begin", "", true);

        // Report whatever data arrived within ten seconds, then release the client and stop
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler is posted on every path that reaches here. Even after an early
                // stopSelf in onConnectionSuspended or onConnectionFailed, this report still fires with whatever
                // values are set.
                reportFitnessData();
                // The timestamp is saved even when no value arrived, so an empty poll still counts
                // as an update.
                saveLastUpdate();

                // dataListener is only set in onConnected. If that never ran, it stays null and
                // nothing is removed.
                if(!useFitnessApi && dataListener != null)
                    Fitness.SensorsApi.remove(googleApiClient, dataListener);

                // Disconnect only a live client; googleApiClient stays null unless the sensor path
                // built it.
                if(googleApiClient != null && googleApiClient.isConnected())
                    googleApiClient.disconnect();

                // Ends the service after the timed report, whichever path ran.
                stopSelf();
            }
        }, 10000);
    }

    /**
     * Routes each field value, by data type name, into the matching shared field. Each point
     * overwrites the earlier value instead of adding to it, and unknown types are only logged. Any
     * exception while reading a value is shown as a toast and ends the handling of that point.
     */
    private void processDataPoint(DataPoint dataPoint){
        try {
            String type = dataPoint.getDataType().getName();

            Log.i("PollFitnessServiceBase", "Data point:");
            Log.i("PollFitnessServiceBase", "\tType: " + type);

            for (Field field : dataPoint.getDataType().getFields()) {
                Log.i("PollFitnessServiceBase", "\tField: " + field.getName() + " Value: " + dataPoint.getValue(field));

                // Distance arrives in metres and is multiplied by 0.000621371 to give miles, so
                // 1609.34 m becomes about 1.0.
                if(type.equals(DataType.TYPE_STEP_COUNT_DELTA.getName()))
                    stepCount = dataPoint.getValue(field).asInt();
                else if(type.equals(DataType.TYPE_CALORIES_EXPENDED.getName()))
                    caloriesExpended = dataPoint.getValue(field).asFloat();
                else if(type.equals(DataType.TYPE_DISTANCE_DELTA.getName()))
                    distanceTraveled = dataPoint.getValue(field).asFloat() * 0.000621371F;
                else if(type.equals(DataType.TYPE_HEART_RATE_BPM.getName()))
                    heartRate = dataPoint.getValue(field).asFloat();
                else
                    Log.d("PollFitnessServiceBase", "Unknown data type: " + type);
            }
        } catch (Exception e){
            Toast.makeText(this, "Unable to process fitness data: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes every point of the set to processDataPoint; an empty set changes nothing.
     */
    private void processDataSet(DataSet dataSet) {
        Log.i("PollFitnessServiceBase", "Data returned for Data type: " + dataSet.getDataType().getName());

        for (DataPoint dataPoint : dataSet.getDataPoints())
            processDataPoint(dataPoint);
    }

    /**
     * Each value is sent as a string under a fixed key, so an unset step count reads "-1" and an
     * unset float reads "-1.0".
     */
    private void reportFitnessData(){
        Log.d("PollFitnessServiceBase", "Steps: " + String.valueOf(stepCount));
        Log.d("PollFitnessServiceBase", "Calories: " + String.valueOf(caloriesExpended));
        Log.d("PollFitnessServiceBase", "Heart rate: " + String.valueOf(heartRate));
        Log.d("PollFitnessServiceBase", "Distance traveled: " + String.valueOf(distanceTraveled));

        DataMap wearDataMap = new DataMap();
        wearDataMap.putString("stepCount", String.valueOf(stepCount));
        wearDataMap.putString("caloriesExpended", String.valueOf(caloriesExpended));
        wearDataMap.putString("heartRate", String.valueOf(heartRate));
        wearDataMap.putString("distanceTraveled", String.valueOf(distanceTraveled));

        resultListener.onDataReady(wearDataMap);
        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "polling_complete", "", true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Logs the numeric cause with the current apiMode before stopping.
        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "api_connection_suspended", "Cause: " + String.valueOf(cause), true);
        stopSelf();
    }

    @Override
    public void onConnected(Bundle bundle) {
        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "api_connected", "", true);

        // One listener serves all four sensor subscriptions below, which is why processDataPoint
        // sorts the points by type name.
        dataListener = new com.google.android.gms.fitness.request.OnDataPointListener() {
            @Override
            public void onDataPoint(DataPoint dataPoint) {
                processDataPoint(dataPoint);
            }
        };

        Fitness.SensorsApi.add(googleApiClient, new com.google.android.gms.fitness.request.SensorRequest.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA).build(), dataListener);
        Fitness.SensorsApi.add(googleApiClient, new com.google.android.gms.fitness.request.SensorRequest.Builder().setDataType(DataType.TYPE_CALORIES_EXPENDED).build(), dataListener);
        Fitness.SensorsApi.add(googleApiClient, new com.google.android.gms.fitness.request.SensorRequest.Builder().setDataType(DataType.TYPE_HEART_RATE_BPM).build(), dataListener);
        Fitness.SensorsApi.add(googleApiClient, new com.google.android.gms.fitness.request.SensorRequest.Builder().setDataType(DataType.TYPE_DISTANCE_DELTA).build(), dataListener);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logEvent("PollFitnessServiceBase", "polling_fitness", apiMode, "api_connection_failed", "Cause: " + connectionResult.getErrorMessage(), true);

        // Only an error with a resolution sends the user to the sign-in activity; the service
        // stops in either case.
        if(connectionResult.hasResolution()){
            try {
                Intent launchIntent = new Intent(this, ActivityGoogleSignIn.class);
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
        // Defaults to true, so the History API path is used unless this preference is turned off.
        useFitnessApi = sp.getBoolean(res.getString(AppResources.PreferenceKeys.use_google_fit_data_key), true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every branch ends in super.onStartCommand, so the service returns the base Service's
        // default start mode.
        if(intent == null || intent.getAction() == null)
            return super.onStartCommand(intent, flags, startId);

        if(intent.getAction().equals("com.example.omegawatchface.action.poll_fitness")){
            Log.d("PollFitnessServiceBase", "Checking fitness");
            loadPreferences();

            // Without BODY_SENSORS the service stops silently, with no report, no timestamp and no
            // onNoPermission call.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED)
                stopSelf();
            else
                startPolling();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
