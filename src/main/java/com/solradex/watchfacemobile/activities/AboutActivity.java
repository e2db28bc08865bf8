/*
 * About screen that shows the app's label, version name and version code, taken from its own
 * package info, with an up arrow in the action bar. Its menu offers a page of more apps, a rating
 * page for this app, and a plain-text share. Store pages are opened through the store app's scheme
 * first, with a web page as the fallback when no app can handle it.
 */
package com.solradex.watchfacemobile.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.solradex.omegawatchface.R;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        try {
            // If the app's own package cannot be found, the error message is shown as a toast and
            // the text views keep their layout text.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Both are format strings that take the version name and the integer version code.
            String versionName = getResources().getString(R.string.version_name, info.versionName),
                    versionNumber = getResources().getString(R.string.version_number, info.versionCode);

            ((TextView)findViewById(R.id.version_name_text)).setText(versionName);
            ((TextView)findViewById(R.id.version_number_text)).setText(versionNumber);

            TextView appNameTextView = (TextView )findViewById(R.id.app_name_text);
            int labelRes = info.applicationInfo.labelRes;
            // A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is
            // used instead of a string resource.
            String appLabel = labelRes == 0
                    ? info.applicationInfo.nonLocalizedLabel.toString()
                    : this.getString(labelRes);
            appNameTextView.setText(appLabel);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * storeLink is a path beginning with "/". It is appended after the store scheme, or after the
     * Play apps web path when no activity handles the scheme.
     */
    private void openStore(String storeLink) {
        try {
            Uri uri = Uri.parse("market://" + storeLink);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the history stack once the user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ex) {
            Intent goToPlay = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps" + storeLink));

            startActivity(goToPlay);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate behaves like the back button.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if(id == R.id.action_more_apps) {
            openStore("/dev?id=YOUR_DEVELOPER_ID");
            return true;
        } else if(id == R.id.action_rate) {
            openStore("/details?id=" + getPackageName());
            return true;
        } else if(id == R.id.action_share) {
            Resources resources = getResources();
            // The title and subject both use share_title, and the system picks the receiving app.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TITLE, resources.getString(R.string.share_title));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_title));
            shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_message));
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
            return true;
        }

        // Unhandled items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
