/*
 * Receives messages from the paired watch and turns them into actions on the phone.
 * onMessageReceived accepts one path, decodes the payload as a DataMap and reads its action
 * string. Media actions become media-button broadcasts to a music app chosen in preferences,
 * volume actions step the music stream, poll actions start the matching polling service, and any
 * other action is treated as a batch of settings to store. Messages on other paths are only
 * logged. Peer connections and disconnections are logged and passed to the base class.
 */
package com.solradex.watchfacemobile.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.layout.WatchfaceResources;
import com.solradex.watchfaceglobals.provider.TapAction;
import com.solradex.watchfacemobile.services.PollMobileBatteryService;
import com.solradex.watchfacemobile.services.PollMobileCalendarService;
import com.solradex.watchfacemobile.services.PollMobileFitnessService;
import com.solradex.watchfacemobile.services.PollMobileWeatherService;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListener extends WearableListenerService {

    /**
     * Maps VOLUME_DOWN to -1 and VOLUME_UP to 1, the lower and raise directions of
     * adjustStreamVolume; any other action returns before the audio service is looked up.
     */
    private void handleVolumeKey(TapAction action) {
        int volumeDirection = 0;
        switch (action) {
            case VOLUME_DOWN:
                volumeDirection = -1;
                break;
            case VOLUME_UP:
                volumeDirection = 1;
                break;
            default:
                return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Flags of 0 change the music stream by one step without showing the volume panel or
            // playing a sound.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, volumeDirection, 0);
        }
    }

    /**
     * Imitates a headset button press with a down event sent at once and an up event sent 100 ms
     * later; actions other than the three media ones return before anything is built or sent.
     */
    private void handleMediaKey(TapAction action) {
        int keyCode = 0;
        switch (action) {
            case TOGGLE_PAUSE:
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;
            case PREVIOUS_SONG:
                keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;
            case NEXT_SONG:
                keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;
            default:
                return;
        }

        // Both events are built up front and kept final so the delayed runnable can capture the up
        // event.
        final KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        final KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);

        Resources res = getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The target package comes from default preferences and falls back to a resource default,
        // so the broadcast goes only to the chosen app.
        final String musicApp = prefs.getString(res.getString(R.string.music_app_key), res.getString(R.string.music_app_default));
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        downIntent.setPackage(musicApp);
        sendBroadcast(downIntent);
        // send the key-up event after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                upIntent.setPackage(musicApp);
                sendBroadcast(upIntent);
            }
        }, 100);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        Log.i("WearMessageListener", "Received path " + path + " from node " + messageEvent.getSourceNodeId());
        // Only this path is handled; a message on any other path stops after the log line above.
        if (path.equals("com.example.omegawatchface.mobile")) {
            // The payload is expected to be a serialized DataMap.
            DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
            String action = dataMap.getString("com.example.omegawatchface.action");
            // A map without the action key is dropped with a warning, so a settings message must
            // also carry an action value.
            if (action == null) {
                Log.w("WearMessageListener", "No action received");
                return;
            }
            Log.i("WearMessageListener", "Received action: " + action);
            TapAction tapAction;
            // Matching is exact and case-sensitive against each constant's toString; the first
            // match wins.
            if (action.equals(TapAction.TOGGLE_PAUSE.toString())) {
                tapAction = TapAction.TOGGLE_PAUSE;
            } else if (action.equals(TapAction.NEXT_SONG.toString())) {
                tapAction = TapAction.NEXT_SONG;
            } else if (action.equals(TapAction.PREVIOUS_SONG.toString())) {
                tapAction = TapAction.PREVIOUS_SONG;
            } else if (action.equals(TapAction.VOLUME_DOWN.toString())) {
                tapAction = TapAction.VOLUME_DOWN;
            } else if (action.equals(TapAction.VOLUME_UP.toString())) {
                tapAction = TapAction.VOLUME_UP;
            } else {
                Intent intent;
                // Each poll action starts its service with the same action string set on the
                // intent, then returns without reaching the switch below.
                if (action.equals("com.example.omegawatchface.action.poll_battery")) {
                    Log.d("WearMessageListener", "Polling battery from wear message listener");
                    intent = new Intent(this, PollMobileBatteryService.class);
                    intent.setAction("com.example.omegawatchface.action.poll_battery");
                    startService(intent);
                    return;
                } else if (action.equals("com.example.omegawatchface.action.poll_calendar")) {
                    Log.d("WearMessageListener", "Polling calendar from wear message listener");
                    intent = new Intent(this, PollMobileCalendarService.class);
                    intent.setAction("com.example.omegawatchface.action.poll_calendar");
                    startService(intent);
                    return;
                } else if (action.equals("com.example.omegawatchface.action.poll_fitness")) {
                    Log.d("WearMessageListener", "Polling fitness from wear message listener");
                    intent = new Intent(this, PollMobileFitnessService.class);
                    intent.setAction("com.example.omegawatchface.action.poll_fitness");
                    startService(intent);
                    return;
                } else if (action.equals("com.example.omegawatchface.action.poll_weather")) {
                    Log.d("WearMessageListener", "Polling weather from wear message listener");
                    intent = new Intent(this, PollMobileWeatherService.class);
                    intent.setAction("com.example.omegawatchface.action.poll_weather");
                    startService(intent);
                    return;
                } else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = prefs.edit();
                    // Every key the map returns is written into the default preferences, as a boolean
                    // where the key is a switch and as a string otherwise, replacing stored values.
                    WatchfaceResources watchfaceResources = new WatchfaceResources(getResources());
                    // The action key is itself in keySet, so it is written along with the
                    // settings.
                    for (String key : dataMap.keySet()) {
                        Log.d("WearMessageListener", "Received setting: " + key + " from watch");
                        watchfaceResources.putPreference(edit, key, dataMap.getString(key));
                    }
                    // apply commits all the edits together and writes them to disk in the
                    // background.
                    edit.apply();
                    return;
                }
            }
            // tapAction is only ever set to one of these five constants, so the default branch is
            // never taken.
            switch (tapAction) {
                case TOGGLE_PAUSE:
                case NEXT_SONG:
                case PREVIOUS_SONG:
                    handleMediaKey(tapAction);
                    return;
                case VOLUME_DOWN:
                case VOLUME_UP:
                    handleVolumeKey(tapAction);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onPeerConnected(Node node) {
        Log.i("WearMessageListener", "Node " + node.getDisplayName() + " (" + node.getId() + ") connected");
        super.onPeerConnected(node);
    }

    @Override
    public void onPeerDisconnected(Node node) {
        Log.i("WearMessageListener", "Node " + node.getDisplayName() + " (" + node.getId() + ") connected");
        super.onPeerDisconnected(node);
    }
}
