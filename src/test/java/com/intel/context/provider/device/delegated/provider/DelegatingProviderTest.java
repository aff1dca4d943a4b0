/*
 * Checks that music broadcasts reach a MUSIC listener through the delegating provider, and stop
 * reaching it once sensing is disabled. Each Music item is turned into JSON with Gson, so the test
 * can read its artist, album, track and playing fields by name.
 */
package com.intel.context.provider.device.delegated.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intel.context.Sensing;
import com.intel.context.SensingTestBase;
import com.intel.context.item.ContextType;
import com.intel.context.item.Music;

import org.junit.Test;

public class DelegatingProviderTest extends SensingTestBase {

    /**
     * Builds the broadcast with the four extras that the assertions read back from the item.
     */
    private static Intent player(String action, String track, boolean playing) {
        return new Intent(action).putExtra("artist", "Artist").putExtra("album", "Album")
                .putExtra("track", track).putExtra("playing", playing);
    }

    @Test
    public void musicPlayedReachesTheListenerThroughTheDelegateUntilDisabled() throws Exception {
        Received probe = new Received();
        Sensing sensing = newSensing(null);
        start(sensing);
        sensing.addContextTypeListener(ContextType.MUSIC, probe);
        sensing.enableSensing(ContextType.MUSIC, null);

        // A metachanged broadcast with playing true is expected as the first item.
        app.sendBroadcast(player("com.android.music.metachanged", "Track 1", true));
        JsonObject music = new Gson().toJsonTree((Music) probe.await(1)).getAsJsonObject();
        assertEquals("Artist", music.get("artist").getAsString());
        assertEquals("Album", music.get("album").getAsString());
        assertEquals("Track 1", music.get("track").getAsString());
        assertEquals(true, music.get("playing").getAsBoolean());

        // A playstatechanged broadcast for the same track with playing false must yield a second
        // item that reports the pause.
        app.sendBroadcast(player("com.android.music.playstatechanged", "Track 1", false));
        assertEquals(false, new Gson().toJsonTree(probe.await(2)).getAsJsonObject().get("playing").getAsBoolean());

        sensing.disableSensing(ContextType.MUSIC);
        // After sensing is disabled, this broadcast must not produce an item.
        app.sendBroadcast(player("com.android.music.metachanged", "Track 2", true));
        // Runs any pending receiver work, so a late delivery would show up in the count below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, probe.items.size());
    }
}
