package com.solradex.wearlibrary.activities;

import android.app.Activity;

/**
 * The base of the watch's screens: a plain activity in the watch theme the manifest gives them.
 */
public class BaseWearActivity extends Activity {
}
