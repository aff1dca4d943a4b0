/*
 * Applies a DisplayBrightness choice to the system display settings when a rule fires.
 * AUTOMATIC_ON switches to automatic brightness mode, and any other value switches to manual mode.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.provider.Settings;

import com.intel.context.rules.action.display.DisplayBrightness;

public final class ChangeDisplayBrightness implements IRuleAction {
    private DisplayBrightness mBrightnessValue;

    public ChangeDisplayBrightness(DisplayBrightness brightnessValue) {
        this.mBrightnessValue = brightnessValue;
    }

    @Override
    public final void execute(final Context contexthub) {
        if (this.mBrightnessValue == DisplayBrightness.AUTOMATIC_ON) {
            Settings.System.putInt(contexthub.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(contexthub.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // AUTOMATIC_OFF only sets manual mode and keeps the current level; every other value
            // also writes its level from getValue().
            if (this.mBrightnessValue != DisplayBrightness.AUTOMATIC_OFF) {
                Settings.System.putInt(contexthub.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                        this.mBrightnessValue.getValue());
            }
        }
    }
}
