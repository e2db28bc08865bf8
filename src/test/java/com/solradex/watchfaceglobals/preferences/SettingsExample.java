/*
 * Opens the display settings screen, prints its preference tree to standard output and saves a
 * screenshot of it; it shows results rather than asserting them.
 */
package com.solradex.watchfaceglobals.preferences;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.solradex.host.Screenshot;
import com.solradex.wearlibrary.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the watch's settings in Robolectric, doing only the host's part: mvn -B test -Dtest=SettingsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsExample {
    /**
     * Walks the tree depth first, adding two spaces of indent for each nested group. The summary
     * follows the title after a colon when present, and a disabled preference that is not a group
     * is marked "(locked)".
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle() + (preference.getSummary() == null ? "" : ": " + preference.getSummary())
                    + (preference.isEnabled() || preference instanceof PreferenceGroup ? "" : " (locked)"));
            if (preference instanceof PreferenceGroup)
                print((PreferenceGroup) preference, indent + "  ");
        }
    }

    @Test
    public void run() throws Exception {
        SettingsActivity settings = SettingsTest.open(MyPreferenceFragmentDisplay.class);
        System.out.println("Display screen:");
        print(SettingsTest.fragment(settings, null).getPreferenceScreen(), "  ");
        // Native graphics mode lets the drawn screen produce real pixels; the PNG is written under
        // target.
        System.out.println("Screenshot: " + Screenshot.save(settings, "settings-display"));
    }
}
