/*
 * Fitness settings screen that, when fitness is shown or a fitness key changes, confirms a Google
 * Fitness API connection, makes sure the body sensors permission is held, and then asks the host
 * to update fitness polling. The changed key is kept in pendingKey because the connect and the
 * permission request finish later, in onConnected and onRequestPermissionsResult, and both of
 * these end in refreshFitnessPolling. The client is built, connected and disconnected again as
 * soon as it connects, and only the apiConnected flag outlives it. attachedContext is the context
 * used for the client, the preference reads and the dialog, and it is null once detached.
 */
package com.solradex.watchfaceglobals.preferences;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.solradex.watchfaceglobals.ActivityGoogleSignIn;
import com.solradex.watchfaceglobals.AppResources;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public class MyPreferenceFragmentFitness extends WatchfacePreferenceFragment
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Set once the client connects and not reset in this class, so later changes go straight to
	 * the permission check and skip a new connection.
	 */
	private boolean apiConnected = false;
	/**
	 * Replaced on each removeUnavailablePreferences call.
	 */
	private GoogleApiClient apiClient;
	private Context attachedContext;
	/**
	 * Key of the latest change, kept while the connect or the permission result is pending.
	 * refreshFitnessPolling clears it after each run.
	 */
	private String pendingKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(AppResources.LayoutIds.pref_fitness);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attachedContext = context;
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isFitnessSupported;
		try {
			isFitnessSupported = defaultSharedPreferences.getBoolean(SHOW_FITNESS, false);
		} catch (ClassCastException e) {
			// the setting may have been stored as a string; convert it to a boolean
			try {
				isFitnessSupported = Boolean.parseBoolean(defaultSharedPreferences.getString(
						SHOW_FITNESS,
						String.valueOf(false)));
			} catch (Exception e2) {
				isFitnessSupported = false;
			}
			// Stores the value back as a boolean so later getBoolean reads of SHOW_FITNESS, here
			// and below, do not throw again.
			defaultSharedPreferences.edit()
					.remove(SHOW_FITNESS)
					.putBoolean(SHOW_FITNESS, isFitnessSupported)
					.apply();
		}

		// Nothing happens while fitness is off. Unlike a preference change, attach leaves
		// pendingKey as it is, so a connect started here refreshes only if an earlier change is
		// still pending.
		if(isFitnessSupported) {
			if(!apiConnected) {
				removeUnavailablePreferences();
			} else {
				if(shouldShowPermissionRationale()) {
					showPermissionDialog();
				}
			}
		}
	}

	@Override
	public void onDetach() {
		// Cleared before super so callbacks that arrive after detach see null and skip the work
		// that needs a context.
		attachedContext = null;
		super.onDetach();
	}

	private void removeUnavailablePreferences() {
		// The client of an earlier change that has not connected yet is dropped with its callbacks.
		if(apiClient != null) {
			apiClient.disconnect();
		}
		// Needs a non-null attachedContext. The client asks for the sensors, recording and history
		// APIs with read scopes for activity, body and location data, and sends both connection
		// callbacks to this fragment.
		apiClient = new GoogleApiClient.Builder(attachedContext).useDefaultAccount()
				.addApi(com.google.android.gms.fitness.Fitness.SENSORS_API)
				.addApi(com.google.android.gms.fitness.Fitness.RECORDING_API)
				.addApi(com.google.android.gms.fitness.Fitness.HISTORY_API)
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		apiClient.connect();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d("MyPreferenceFragment", "Fitness API client is connected");
		// The connection only serves as a check: it is closed at once, and the flag lets later
		// changes skip reconnecting.
		apiClient.disconnect();
		apiConnected = true;
		if(shouldShowPermissionRationale()) {
			showPermissionDialog();
		} else {
			// With no rationale to show, the key that started the connect is applied now.
			refreshFitnessPolling(pendingKey);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d("MyPreferenceFragment", "Fitness API client connection suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("MyPreferenceFragment", "Fitness API client connection failed, Cause: " + connectionResult.getErrorMessage());
		// A failure without a resolution, or one after detach, is only logged. apiConnected stays
		// false, so the next fitness change builds and connects a new client.
		if(connectionResult.hasResolution() && attachedContext != null) {
			startActivity(new Intent(attachedContext, ActivityGoogleSignIn.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		pendingKey = key;
		// Other keys are still recorded in pendingKey but start no connect and no dialog.
		if(key.equals(SHOW_FITNESS) ||
				key.equals(FITNESS_ALLOW_STEPS) ||
				key.equals(FITNESS_ALLOW_DISTANCE) ||
				key.equals(FITNESS_POLL_INTERVAL)) {
			if(!apiConnected) {
				removeUnavailablePreferences();
			} else {
				if(shouldShowPermissionRationale()) {
					showPermissionDialog();
				} else {
					refreshFitnessPolling(pendingKey);
				}
			}
		}
	}

	private void refreshFitnessPolling(String key) {
		// Checks the key again because pendingKey may have been set by a non-fitness change.
		// Nothing is refreshed after detach.
		if(key.equals(SHOW_FITNESS) ||
				key.equals(FITNESS_ALLOW_DISTANCE) ||
				key.equals(FITNESS_ALLOW_STEPS) ||
				key.equals(FITNESS_POLL_INTERVAL)) {
			if(attachedContext != null) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(attachedContext);
				int fitnessPollInterval = Integer.parseInt(sharedPreferences.getString(
						FITNESS_POLL_INTERVAL,
						getResources().getString(AppResources.PreferenceKeys.fitness_poll_interval_default)));
				// Polling needs fitness shown (false when absent), steps allowed (true when
				// absent) and a positive interval. The distance toggle plays no part. For example,
				// fitness shown, steps off and interval 60 give no update.
				boolean isFitnessPollingEnabled = sharedPreferences.getBoolean(SHOW_FITNESS, false) &&
						sharedPreferences.getBoolean(FITNESS_ALLOW_STEPS, true) &&
						fitnessPollInterval > 0;
				if(isFitnessPollingEnabled && host != null) {
					host.updateFitnessPolling();
				}
			}
		}
		pendingKey = "";
	}

	private boolean shouldShowPermissionRationale() {
		// Below SDK 20 this always returns false, so no dialog is shown. A detached fragment (no
		// context) has nothing to check and nowhere to show a dialog.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			if(attachedContext == null || ContextCompat.checkSelfPermission(attachedContext, Manifest.permission.BODY_SENSORS) == PackageManager.PERMISSION_GRANTED) {
				return false;
			} else {
				//if we can't check shared preferences, show the permission rationale
				try {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(attachedContext);
					boolean fitnessVisible = sharedPreferences.getBoolean(SHOW_FITNESS, false);
					boolean stepsEnabled = sharedPreferences.getBoolean(FITNESS_ALLOW_STEPS, true);
					boolean distEnabled = sharedPreferences.getBoolean(FITNESS_ALLOW_DISTANCE, true);
					// Without the permission, a rationale is due only when fitness is shown and
					// steps or distance is allowed. With both off it returns false.
					return fitnessVisible && (stepsEnabled || distEnabled);
				} catch (NullPointerException e) {
					Log.d("MyPreferenceFragment", "NullPointerException: " + e.getMessage());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * OK requests the permission. The negative button turns fitness off in preferences and
	 * dispatches the change even when it could not be saved. The builder needs attachedContext.
	 */
	private void showPermissionDialog() {
		String appName = getResources().getString(AppResources.PreferenceKeys.my_digital_name);
		String permissionMessage = getResources().getString(
				AppResources.PreferenceKeys.body_sensor_permission_message,
				appName);
		new AlertDialog.Builder(attachedContext)
				.setTitle(AppResources.PreferenceKeys.body_sensor_permission_title)
				.setMessage(permissionMessage)
				.setPositiveButton(AppResources.PreferenceKeys.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestBodySensorPermission();
						dialog.dismiss();
					}
				})
				.setNegativeButton(AppResources.PreferenceKeys.disable_feature, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(attachedContext != null) {
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(attachedContext).edit();
							editor.putBoolean(SHOW_FITNESS, false);
							editor.apply();
						} else {
							showToast("Unable to save setting, please try again");
						}
						dispatchPreferenceChange(SHOW_FITNESS, "false");
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

	private void requestBodySensorPermission() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			if(getActivity() != null) {
				// Request code 0. Asked by the fragment, so the result arrives in this fragment's
				// onRequestPermissionsResult, which does not check the code.
				requestPermissions(new String[]{Manifest.permission.BODY_SENSORS}, 0);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial shows a toast; the rationale comes again with the next fitness setting change. An
		// empty result array falls through to the refresh, as a grant does.
		if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(attachedContext, AppResources.PreferenceKeys.permission_denied_message, Toast.LENGTH_SHORT).show();
		} else {
			refreshFitnessPolling(pendingKey);
		}
	}
}
