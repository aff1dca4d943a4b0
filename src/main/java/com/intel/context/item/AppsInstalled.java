package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.installedapplication.InstalledApplicationInfo;

import java.util.List;

/**
 * An instance of this class represents installed applications item.
 * <p>
 * An object of installed apps item is usually created with a list of
 * {@link com.intel.context.item.installedapplication.InstalledApplicationInfo}
 * describing the applications.
 * <p>
 * AppsInstalled is a state item.
 * 
 * @see InstalledApplicationInfo
 */
public final class AppsInstalled extends Item {

	/**
	 * The constructor always sets a non-null list, so the null default is replaced before any
	 * public method can see it.
	 */
	@SerializedName("applications")
	private List<InstalledApplicationInfo> mApplications = null;

	/**
	 * Initializes a newly created AppsInstalled object so that it represents
	 * the specified list of installed applications.
	 * 
	 * @param applications
	 *            the list of object {@link InstalledApplicationInfo} to set.
	 *            Using null value returns exception
	 *            {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'applications' is
	 *                null.
	 */
	public AppsInstalled(List<InstalledApplicationInfo> applications) {
		setInstalledApplications(applications);
	}

	/**
	 * @return the list of installed application info used to create current
	 *         AppsInstalled object.
	 */
	public final List<InstalledApplicationInfo> getInstalledApplications() {
		// Returns the held list itself; changes made through it alter this item.
		return mApplications;
	}

	/**
	 * Set the list of applications for the AppsInstalled object.
	 * 
	 * @param applications
	 *            the list of object {@link InstalledApplicationInfo} to set.
	 *            Using null value returns exception
	 *            {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'applications' is
	 *                null.
	 */
	public final void setInstalledApplications(List<InstalledApplicationInfo> applications) {
		// An empty list is accepted; only null is rejected.
		if (applications == null) {
			throw new IllegalArgumentException("AppsInstalled parameter 'applications' can not be null");
		}
		// Stored by reference, not copied, so the caller's later edits show through.
		this.mApplications = applications;
	}

	@Override
	public final String getContextType() {
		return ContextType.INSTALLED_APPS.getIdentifier();
	}
}
