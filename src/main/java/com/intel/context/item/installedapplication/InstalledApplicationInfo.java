/*
 * Record of one installed application's display name and package name. Both are required and
 * checked in the constructor, and no setters change them afterwards. Gson writes them under
 * "appName" and "packageName".
 */
package com.intel.context.item.installedapplication;

import com.google.gson.annotations.SerializedName;

/**
 * An application installed on the device, element of the AppsInstalled item.
 */
public class InstalledApplicationInfo {

    @SerializedName("appName")
    private String mAppName;

    @SerializedName("packageName")
    private String mPackageName;

    public InstalledApplicationInfo(String appName, String packageName) {
        // appName is checked first, so when both arguments are null the exception names appName.
        if (appName == null) {
            throw new IllegalArgumentException("InstalledApplicationInfo 'appName' parameter can not be null");
        }
        if (packageName == null) {
            throw new IllegalArgumentException("InstalledApplicationInfo 'packageName' parameter can not be null");
        }
        // Past both checks, the two fields are non-null for the life of the object.
        this.mAppName = appName;
        this.mPackageName = packageName;
    }

    public final String getApplicationName() {
        return mAppName;
    }

    public final String getPackageName() {
        return mPackageName;
    }
}
