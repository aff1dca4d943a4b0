/*
 * Turns the speakerphone on or off during a phone call when a rule fires. It acts only while the
 * audio mode is MODE_IN_CALL and refuses while a wired headset or Bluetooth SCO audio is active,
 * logging an error for each refused case.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public final class ChangeSpeakerAction implements IRuleAction {
    private final static String LOG_TAG = ChangeSpeakerAction.class.getCanonicalName();
    private boolean mMode;

    public ChangeSpeakerAction(boolean mode) {
        this.mMode = mode;
    }

    @Override
    public final void execute(final Context contexthub) {
        final AudioManager audioManager = (AudioManager) contexthub.getSystemService(Context.AUDIO_SERVICE);

        // check for an active call---
        int audioMode = audioManager.getMode();
        // Outside a call nothing changes; only the log line in the else branch records the reason.
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            boolean mode = audioManager.isSpeakerphoneOn();

            // check for headsets and bluetooth at phone
            if (audioManager.isWiredHeadsetOn() == true) {
                Log.e(LOG_TAG, "Cant change speaker, headsets are plugged in");
            } else if (audioManager.isBluetoothScoOn() == true) {
                Log.e(LOG_TAG, "Cant change speaker, bluetooth is turned on");
            } else if (mode != this.mMode) {
                audioManager.setSpeakerphoneOn(this.mMode);
            }
        } else {
            Log.e(LOG_TAG, "Cant change speaker, there is no call in progress");
        }

    }
}
