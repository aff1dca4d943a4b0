package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.runningapplication.RunningApplicationInfo;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * An instance of this class represents running apps item.
 * <p>
 * AppsRunning object is created with a list of {@link RunningApplicationInfo}
 * describing the applications. An instance of RunningApplicationInfo
 * describing the current application can be set afterwards.
 * <p>
 * AppsRunning is a state item.
 * 
 * @see RunningApplicationInfo
 */
public final class AppsRunning extends Item {

	/**
	 * Optional: stays null until setCurrentApplication is called, and getCurrentApplication throws
	 * while it is null.
	 */
	@SerializedName("currentApplication")
	private RunningApplicationInfo mCurrentApplication = null;

	/**
	 * Required, unlike currentApplication: the constructor sets it and rejects null.
	 */
	@SerializedName("latestApplications")
	private List<RunningApplicationInfo> mLatestApplications = null;

	/**
	 * Initializes a newly created AppsRunning object so that it represents the
	 * specified runningapplicationInfo list.
	 * 
	 * @param latestApplications
	 *            the list of object {@link RunningApplicationInfo} representing
	 *            additional applications like the foreground one. Using null
	 *            value returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'latestApplications'
	 *                is null.
	 */
	public AppsRunning(List<RunningApplicationInfo> latestApplications) {
		setLatestApplications(latestApplications);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * AppsRunning class represent running apps context item.
	 *
	 * @see ContextType#APPS
	 */
	@Override
	public final String getContextType() {
		return ContextType.APPS.getIdentifier();
	}

	/**
	 * @return the {@link RunningApplicationInfo} object of the current
	 *         application.
	 * 
	 * @exception NoSuchElementException
	 *                Throws the exception if there are no valid current
	 *                application set.
	 */
	public final RunningApplicationInfo getCurrentApplication() {
		// Null means unset; throwing rather than returning null forces callers to set it first or
		// catch NoSuchElementException.
		if (mCurrentApplication == null)
			throw new NoSuchElementException("currentApplication Unavailable");
		return mCurrentApplication;
	}

	/**
	 * Set the current application for AppsRunning context item instance.
	 * 
	 * @param runningApp
	 *            the running application of type {@link RunningApplicationInfo}
	 *            .
	 */
	public final void setCurrentApplication(RunningApplicationInfo runningApp) {
		// No null check, so passing null returns the item to the unset state and the getter throws
		// again.
		mCurrentApplication = runningApp;
	}

	/**
	 * @return the list of applications of a AppsRunning object.
	 */
	public final List<RunningApplicationInfo> getLatestApplications() {
		// Never null, since both the constructor and the setter reject null; this is the held list
		// itself.
		return mLatestApplications;
	}

	/**
	 * Set the list of applications for the AppsRunning object.
	 * 
	 * @param latestApplications
	 *            the list of object {@link RunningApplicationInfo} representing
	 *            additional applications like the foreground one. Using null
	 *            value returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'latestApplications'
	 *                is null.
	 */
	public final void setLatestApplications(List<RunningApplicationInfo> latestApplications) {
		if (latestApplications == null)
			throw new IllegalArgumentException("AppsRunning 'latestApplications' parameter can not be null");
		// Stored by reference, not copied; an empty list is accepted.
		mLatestApplications = latestApplications;
	}

}
