package com.intel.common;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads the device's secure system settings.
 */
public class SecureSettings {

    /**
     * @return The value of the secure setting, or null if it is not set.
     */
    public String getString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }
}
