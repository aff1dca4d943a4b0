/*
 * Checks the option Bundles that the builders produce. Each builder puts its settings as a JSON
 * string under "option", and the activity builder's bundle also carries calc-freq, false by
 * default. The flick and activity class masks set one bit for each allowed type.
 */
package com.intel.context.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.flick.FlickType;
import com.intel.context.option.activity.ActivityOptionBuilder;
import com.intel.context.option.deviceposition.DevicePositionOptionBuilder;
import com.intel.context.option.flick.GestureFlickOptionBuilder;
import com.intel.context.option.instantactivity.InstantActivityOptionBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionBuilderTest {

    @Test
    public void buildsTheOptionBundleEnableSensingTakes() throws Exception {
        // By default every flick but NO_FLICK sets its bit, ordinal i giving bit i-1.
        JSONObject flick = new JSONObject(new GestureFlickOptionBuilder().toBundle().getString("option"));
        // 0x3ff sets bits 0 to 9, one for each of the ten flick types after NO_FLICK.
        assertEquals(0x3ff, flick.getInt("classMask"));
        assertEquals(-3, flick.getInt("level"));
        assertEquals(0, flick.getInt("shCont"));
        assertEquals("default", flick.getString("procUnit"));

        JSONObject someFlicks = new JSONObject(new GestureFlickOptionBuilder()
                .setFilter(new FlickType[] {FlickType.LEFT_FLICK, FlickType.VERTICAL_TWICE})
                .toBundle().getString("option"));
        // LEFT_FLICK lands on bit 0 and VERTICAL_TWICE on bit 9: 1 + 512 = 513.
        assertEquals(1 | 1 << 9, someFlicks.getInt("classMask"));

        // The default activity filter leaves out UNKNOWN only; on this platform the host
        // numbering WALKING, RUNNING, BIKING, INCAR, SEDENTARY, UNKNOWN, RANDOM applies.
        Bundle activity = new ActivityOptionBuilder().toBundle();
        // 0x5f is binary 1011111: bits 0 to 4 and bit 6 are set, and bit 5, UNKNOWN, is clear.
        assertEquals(0x5f, new JSONObject(activity.getString("option")).getInt("classMask"));
        assertFalse(activity.getBoolean("calc-freq"));
        Bundle twoActivities = new ActivityOptionBuilder()
                .setFilter(new ActivityName[] {ActivityName.RUNNING, ActivityName.UNKNOWN}).toBundle();
        // 0x22 sets bit 1, RUNNING, and bit 5, UNKNOWN.
        assertEquals(0x22, new JSONObject(twoActivities.getString("option")).getInt("classMask"));

        // The default instant activity filter holds all four types, WALKING at bit 0 included.
        JSONObject instant = new JSONObject(new InstantActivityOptionBuilder().toBundle().getString("option"));
        // 0xf sets bits 0 to 3.
        assertEquals(0xf, instant.getInt("classMask"));

        OptionBuilder position = new DevicePositionOptionBuilder()
                .setSensorHubContinuousFlag(ContinuousFlag.NOPAUSE_ON_SLEEP)
                .setProcessingUnit(ProcessingUnit.HOST);
        // Compared as a whole string, so the key order, the number 1 for NOPAUSE_ON_SLEEP, the
        // lowercase "host" and the absence of any other key are all fixed.
        assertEquals("{\"shCont\":1,\"procUnit\":\"host\"}", position.toBundle().getString("option"));
    }
}
