package com.intel.context.rules.action;

import android.content.Context;
import android.media.AudioManager;

/**
 * This class will change the ringer of the device to the given mode
 *
 */
public final class ChangeRinger implements IRuleAction {
    /**
     * Silent mode
     */
    public final static int RINGER_MODE_SILENT = -2;
    /**
     * Vibrate mode
     */
    public final static int RINGER_MODE_VIBRATE = 0;
    /**
     * Negative values and 0 are sentinels; only values above 0 are volume percentages.
     */
    public final static int RINGER_MODE_VIBRATE_AND_SILENT = -3;
    public final static int MODE_NO_CHANGE = -1;

    /**
     * App TAG.
     */
    private final static String TAG = ChangeRinger.class.getSimpleName();

    private int mRingerVolume;
    private int mMediaVolume;

    private static final int HUNDRED_FACTOR = 100;

    /**
     * ChangeRinger constructor. Ringer values can be:
     * <ul>
     *
     * <li><b> 1-100 </b>:set the ringer volume to that percentage</li>
     * <li><b> 0 </b>:set vibrate</li>
     * <li><b> -2 </b>:set silent</li>
     * <li><b> -3 </b>:vibrate and silent</li>
     * <li><b> -1 </b>:no change</li>
     * </ul>
     * Media values are a percentage of the maximum volume, or -1 for no change.
     *
     * @param ringer Ringer to set
     * @param media Media volume to set
     * @throws IllegalArgumentException Invalid values in constructor
     */
    public ChangeRinger(int ringer, int media) {
        // Only the lower bounds are checked: ringer must be at least -3 and media at least -1.
        if ((ringer < RINGER_MODE_VIBRATE_AND_SILENT) || (media < MODE_NO_CHANGE)) {
            throw new IllegalArgumentException("Invalid values");
        }
        this.mRingerVolume = ringer;
        this.mMediaVolume = media;
    }

    /**
     * Set the ringer to the mode set in the constructor
     *
     * @param contexthub Context for performing the action
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void execute(final Context contexthub) {
        AudioManager audioManager = (AudioManager) contexthub.getSystemService(Context.AUDIO_SERVICE);

        // Ringer and notification streams are both scaled with integer math. For example, a
        // maximum of 7 at 50% gives 7 * 50 / 100 = 3, because the result is truncated.
        if (mRingerVolume > 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_RING)
                    * mRingerVolume / HUNDRED_FACTOR, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
                    * mRingerVolume / HUNDRED_FACTOR, 0);
        } else {
            // 0 turns vibrate on for the ringer, -2 sets silent mode with vibrate only in silent
            // mode, and -3 sets silent mode and then vibrate mode. -1 matches no branch and leaves
            // the ringer unchanged.
            if (mRingerVolume == RINGER_MODE_VIBRATE) {
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
            } else if (mRingerVolume == RINGER_MODE_SILENT) {
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ONLY_SILENT);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (mRingerVolume == RINGER_MODE_VIBRATE_AND_SILENT) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        }
        // -1 leaves media untouched, while 0 sets the music stream to volume 0.
        if (mMediaVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    * mMediaVolume / HUNDRED_FACTOR, 0);
        }
    }
}
