/*
 * Checks the field rules of CompactLayout: which fields it hides, where fields sit with the
 * boolean flag off and on, their alignment and icon side, and that its key lists come out the same
 * with or without resources.
 */
package com.solradex.watchfaceglobals.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Paint;

import com.solradex.watchfaceglobals.provider.DataField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayoutRulesTest {
    private final CompactLayout layout = new CompactLayout();

    @Test
    public void compactLayoutHidesLogoAndHeartRateAndKeepsTheBaseRules() {
        assertFalse(layout.isVisible(DataField.logoApp, 0));
        assertFalse(layout.isVisible(DataField.fitnessHeartRate, 0));
        assertFalse(layout.isVisible(DataField.weatherTime, 0));
        assertTrue(layout.isVisible(DataField.time, 0));
        assertTrue(layout.isVisible(DataField.fitnessStepCount, 0));
    }

    @Test
    public void batteryAndFitnessFieldsMoveBetweenInteractiveAndAmbient() {
        // The flag moves both battery fields toward 50, the time's x offset, as mirror images of
        // each other. Phone battery goes from 85 to 70 and watch battery from 15 to 30, staying 35
        // and then 20 away on each side.
        assertEquals(85f, layout.getXOffset(DataField.batteryPhone, 0, false), 0);
        assertEquals(70f, layout.getXOffset(DataField.batteryPhone, 0, true), 0);
        assertEquals(15f, layout.getXOffset(DataField.batteryWatch, 0, false), 0);
        assertEquals(30f, layout.getXOffset(DataField.batteryWatch, 0, true), 0);
        assertEquals(24f, layout.getXOffset(DataField.logoDeveloper, 0, false), 0);
        assertEquals(50f, layout.getXOffset(DataField.time, 0, true), 0);
        assertEquals(82f, layout.getYOffset(DataField.batteryPhone, 0), 0);
    }

    @Test
    public void rightAlignedFieldsPutTheirIconOnSideTwo() {
        // A right-aligned field puts its icon on side 2, while left and centre alignment both use
        // 0.
        assertEquals(Paint.Align.RIGHT, layout.getTextAlignment(DataField.batteryPhone, 0));
        assertEquals(2, layout.getIconSide(DataField.batteryPhone, 0));
        assertEquals(Paint.Align.LEFT, layout.getTextAlignment(DataField.batteryWatch, 0));
        assertEquals(0, layout.getIconSide(DataField.batteryWatch, 0));
        assertEquals(Paint.Align.CENTER, layout.getTextAlignment(DataField.time, 0));
        assertEquals(0, layout.getIconSide(DataField.time, 0));
    }

    @Test
    public void resourceKeysAgreeWithTheLiteralKeys() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The call with null resources and the call with real resources must return equal lists.
        assertEquals(layout.getAllKeys(null), layout.getAllKeys(resources));
        // The count is eight fixed keys plus four for each data field, so adding a DataField
        // constant without its four keys breaks this count.
        assertEquals(8 + 4 * DataField.values().length, layout.getAllKeys(resources).size());
        // Only these two keys, in this order, count as preference keys.
        assertEquals(Arrays.asList("borderWidth", "secondsTickerVisible"), layout.getPreferenceKeys(resources));
    }
}
