/*
 * Starts another installed application's launch activity, as a rule action, from a package name
 * given at construction. execute first checks that the package is installed, then asks the package
 * manager for its launch intent and starts it in a new task, logging an error instead of throwing
 * when either step fails.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * This class launches an application based on the PackageName passed.
 */
public final class LaunchApplication implements IRuleAction {
	private final String TAG = LaunchApplication.class.getSimpleName();
	private String mPackageName;

	/**
	 * Constructor for LaunchApplicationAction to specify a PackageName
	 * 
	 * @param packageName
	 *            The packageName of the app we wan't to launch
	 */
	public LaunchApplication(final String packageName) {
		// Null or empty names are rejected here, so execute can rely on a non-empty name.
		if (packageName == null || packageName.length() == 0) {
			throw new IllegalArgumentException("PackageName must contain a valid application package name");
		}
		this.mPackageName = packageName;
	}

	@Override
	public final void execute(final Context contexthub) {
		if (packageExists(contexthub, mPackageName)) {
			Intent launchIntent = contexthub.getPackageManager().getLaunchIntentForPackage(mPackageName);
			if (launchIntent != null) {
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
				// context such as the one execute receives.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				contexthub.startActivity(launchIntent);
			} else {
				Log.e(TAG, "The package has no launch activity");
			}
		} else {
			Log.e(TAG, "The packageName not exists");
		}
	}

	private boolean packageExists(final Context contexthub, final String targetPackage) {
		PackageManager pm = contexthub.getPackageManager();
		try {
			// Only the NameNotFoundException matters here: if it is thrown, the package is not
			// installed, and the returned info is discarded.
			pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
