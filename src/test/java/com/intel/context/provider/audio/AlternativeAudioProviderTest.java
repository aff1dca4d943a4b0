/*
 * Drives the audio provider that classifies microphone samples when the hub reports no audio
 * context. The aware.hub.contexts property lists only PHYAC, the RECORD_AUDIO permission is
 * granted, alarms are auto-scheduled, and Robolectric's AudioRecord shadow is given a synthetic
 * voice-like signal. The test waits for the audio item that follows any left over from earlier
 * tests, then checks its five classes. The After method clears both the property and the audio
 * source, so later tests start without them.
 */
package com.intel.context.provider.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.intel.context.Sensing;
import com.intel.context.SensingTestBase;
import com.intel.context.item.AudioClassification;
import com.intel.context.item.ContextType;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;
import com.intel.context.statemanager.StateManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Audio classification on a device whose sensor hub has no audio context: the SDK classifies what
 * the microphone records.
 */
public class AlternativeAudioProviderTest extends SensingTestBase {

    private static final String HUB_CONTEXTS = "aware.hub.contexts";

    @After
    public void restoreHub() {
        System.clearProperty(HUB_CONTEXTS);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void microphoneAudioIsClassified() throws Exception {
        System.setProperty(HUB_CONTEXTS, "PHYAC");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With auto-scheduling on, alarms the provider sets are run by the shadow instead of
        // waiting on the test.
        ShadowAlarmManager.setAutoSchedule(true);
        // A voice at 150 Hz: a fundamental with falling harmonics, 8 kHz samples.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample index carries over between calls, so the wave runs on without a jump from
            // one buffer to the next.
            private long sample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    double value = 0;
                    for (int h = 1; h <= 5; h++) {
                        // Harmonic h has amplitude 0.1/h, so the sum stays below
                        // 0.1*(1+1/2+1/3+1/4+1/5), about 0.228; scaled by 32767 that is about
                        // 7480, well inside the short range.
                        value += 0.1 / h * Math.sin(2 * Math.PI * 150 * h * sample / 8000.0);
                    }
                    buffer[offset + i] = (short) (value * 32767);
                }
                // Every request is filled in full, so reads never come back short.
                return size;
            }
        });
        Received probe = new Received();
        Sensing sensing = newSensing(null);
        start(sensing);
        // The state manager outlives a test: an earlier test's audio item comes first.
        int earlier = StateManager.getInstance().getItem(ContextType.AUDIO) == null ? 0 : 1;
        sensing.addContextTypeListener(ContextType.AUDIO, probe);
        sensing.enableSensing(ContextType.AUDIO, null);

        // Waits up to one second for the count to reach one more than any earlier item.
        AudioClassification audio = (AudioClassification) probe.await(earlier + 1, Duration.ofSeconds(1));
        int classes = 0;
        for (Audio entry : audio.getAudio()) {
            if (entry.getName() == AudioType.SPEECH) {
                assertEquals(100, entry.getProbability());
            } else {
                classes += entry.getProbability();
            }
        }
        // SPEECH plus four other classes.
        assertEquals(5, audio.getAudio().size());
        // Four percentages of one softmax, each cut to a whole number.
        assertTrue("classes add up to " + classes, classes > 96 && classes <= 100);
    }
}
