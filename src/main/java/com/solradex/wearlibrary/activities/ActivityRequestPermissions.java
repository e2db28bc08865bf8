/*
 * Explains why permissions are needed, and requests location, body-sensor and calendar access when
 * the accept button is tapped. When the result for its own request code arrives, each denied
 * permission turns off its feature setting (weather, fitness or calendar), the changes are saved
 * together, and the activity finishes.
 */
package com.solradex.wearlibrary.activities;

import android.Manifest.permission;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solradex.omegawatchface.R;

public class ActivityRequestPermissions extends BaseWearActivity
{
    private void requestAppPermissions()
    {
        String[] permissionRequests = new String[]{
                permission.ACCESS_FINE_LOCATION,
                permission.BODY_SENSORS,
                permission.READ_CALENDAR
        };
        // The same literal is checked in onRequestPermissionsResult to pick out this request.
        ActivityCompat.requestPermissions(this, permissionRequests, 43897512);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_permission);

        ((TextView)findViewById(R.id.request_permission_title)).setText(R.string.permissions_title);
        ((TextView)findViewById(R.id.request_permission_message)).setText(R.string.permissions_message);

        Button acceptButton = (Button)findViewById(R.id.accept_button_click);
        acceptButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestAppPermissions();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Results for other request codes are ignored and do not finish the activity.
        boolean ownRequest = requestCode == 43897512;
        if (ownRequest) {
            Resources resources = getResources();
            String showWeatherKey = resources.getString(R.string.show_weather_key);
            String showCalendarKey = resources.getString(R.string.show_calendar_key);
            String showFitnessKey = resources.getString(R.string.show_fitness_key);

            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // grantResults and permissions match by index; an empty result writes nothing, but the
            // activity still finishes.
            for (int i = 0; i < grantResults.length; i++)
            {
                // turn off the feature whose permission was not granted
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    // Only the three requested permissions are matched; granted ones leave their
                    // setting as it was.
                    switch (permissions[i])
                    {
                        case permission.ACCESS_FINE_LOCATION:
                            prefs.putBoolean(showWeatherKey, false);
                            break;
                        case permission.BODY_SENSORS:
                            prefs.putBoolean(showFitnessKey, false);
                            break;
                        case permission.READ_CALENDAR:
                            prefs.putBoolean(showCalendarKey, false);
                            break;
                    }
                }
            }
            // All changes are saved in a single apply once the loop ends.
            prefs.apply();
            finish();
        }
    }
}
