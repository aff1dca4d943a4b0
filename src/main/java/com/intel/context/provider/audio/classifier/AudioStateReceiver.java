/*
 * Turns audio broadcasts into AudioClassification states and hands them to the provider publisher.
 * The constructor registers the receiver on the given context, so creating an instance starts
 * delivery, and unregister removes it from that same context. Each update broadcast carries a
 * speech-activity score and a classifier array. onReceive maps these onto five audio types and
 * publishes one result per broadcast.
 */
package com.intel.context.provider.audio.classifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.context.item.AudioClassification;
import com.intel.context.item.audioclassification.AudioType;
import com.intel.context.provider.IProviderPublisher;

import java.util.ArrayList;

public class AudioStateReceiver extends BroadcastReceiver
{
    private static final String TAG = "com.intel.context.provider.audio.a.a";
    private IProviderPublisher    publisher;
    private Context               context;

    public AudioStateReceiver(IProviderPublisher publiser, Context context)
    {
        super();
        this.publisher = publiser;
        this.context = context;

        IntentFilter filter = new IntentFilter();
        // The filter matches both the update and the reset action, but only update is acted on in
        // onReceive.
        filter = new IntentFilter("com.intel.ixr.audio.UPDATE_AUDIO");
        filter.addAction("com.intel.ixr.audio.RESET_AUDIO");
        context.registerReceiver(this, filter);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        String      action;

        action = intent.getAction();
        Bundle b = intent.getExtras();

        // Any other action, including reset, returns without publishing anything.
        if ("com.intel.ixr.audio.UPDATE_AUDIO".equals(action) == true)
        {
            if (b == null)
            {
                return;
            }

            // getInt yields 0 when the key is absent, so a missing speech score is published as 0.
            int speechDetect   = b.getInt("com.intel.ixr.audio.UPDATE_AUDIO_SPEECHACTIVITY");
            int[] classiferRes = b.getIntArray("com.intel.ixr.audio.UPDATE_AUDIO_CLASSIFIER_RESULT");

            // Fewer than four entries cannot fill the four classifier types, so the broadcast is
            // dropped; entries past index 3 are ignored.
            if (classiferRes == null || classiferRes.length < 4)
            {
                return;
            }

            // Speech comes from its own extra, then classifier indices 0 to 3 map to crowd
            // chatter, music, mechanical and motion. For example, [5, 80, 10, 5] with speech 1
            // publishes SPEECH 1 and MUSIC 80.
            AudioClassification result = new AudioClassification(new ArrayList<>());
            result.addAudio(AudioType.SPEECH, speechDetect);
            result.addAudio(AudioType.CROWD_CHATTER, classiferRes[0]);
            result.addAudio(AudioType.MUSIC,         classiferRes[1]);
            result.addAudio(AudioType.MECHANICAL,    classiferRes[2]);
            result.addAudio(AudioType.MOTION,        classiferRes[3]);
            this.publisher.updateState(result);
        }
    }

    public final void unregister()
    {
        context.unregisterReceiver(this);
    }
}
