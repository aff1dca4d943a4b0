package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;

import java.util.List;

/**
 * This class represents activity recognition item.
 * <p>
 * This context item is used to represent recognized user activity and includes
 * numeric values representing probabilities of possible activities.
 * <p>
 * The activities with highest probability are representing the current
 * behavior of the user. Activity can be added or replaced in the list with
 * {@link #addActivity(ActivityName, int)} method.
 * <p>
 * ActivityRecognition is also state item.
 * 
 * @see com.intel.context.item.activityrecognition.ActivityName
 */
public final class ActivityRecognition extends Item {

	/**
	 * The list is stored as given, not copied, so addActivity writes into the caller's list and
	 * later changes by the caller show up here.
	 */
	@SerializedName("activities")
	private List<PhysicalActivity> mActivities;

	/**
	 * Initializes a newly created ActivityRecognition object so that it
	 * represents the specified list of physical activities.
	 * 
	 * @param activities
	 *            the list of object {@link PhysicalActivity} to add. Using
	 *            null value returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'activities' is null.
	 */
	public ActivityRecognition(List<PhysicalActivity> activities) {
		setActivities(activities);
	}

	/**
	 * Set the list of activities for the ActivityRecognition object.
	 * 
	 * @param activities
	 *            the list of object {@link PhysicalActivity} to add. Using
	 *            null value returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'activities' is null.
	 */
	public final void setActivities(List<PhysicalActivity> activities) {
		if (activities == null)
			throw new IllegalArgumentException("ActivityRecognition 'activities' parameter can not be null");
		mActivities = activities;
	}

	/**
	 * Adds or replaces an activity to the activities list.
	 * 
	 * @param activity
	 *            activity name of an physical activity.
	 * @param probability
	 *            probability assigned value for a {@link PhysicalActivity}.
	 */
	public final void addActivity(ActivityName activity, int probability) {
		// Matches by equals on the activity name and stops at the first hit, so with duplicate
		// names only the first entry is updated.
		for (PhysicalActivity current : mActivities) {
			if (current.getActivity().equals(activity)) {
				current.setProbability(probability);
				return;
			}
		}
		PhysicalActivity mPhysicalActivity = new PhysicalActivity(activity, probability);
		// Appending needs a list that supports add; an unmodifiable list passed in earlier makes
		// this throw UnsupportedOperationException.
		mActivities.add(mPhysicalActivity);
	}

	/**
	 * @return the list of activities of a PhysicalActivity object.
	 */
	public final List<PhysicalActivity> getActivities() {
		return mActivities;
	}

	/**
	 * Returns the probability of a particular physical activity.
	 * 
	 * @param activity
	 *            Physical activity to get its probability.
	 * 
	 * @return 0 if the physical activity has not been added/registered.
	 *         <br>
	 *         Otherwise, returns the probability of this physical activity.
	 *         <br>
	 * 
	 *         See {@link PhysicalActivity#setProbability(int probability)}.
	 */
	public final int getProbability(ActivityName activity) {
		for (PhysicalActivity current : mActivities) {
			if (current.getActivity().equals(activity)) {
				return current.getProbability();
			}
		}
		// A registered activity with probability 0 also yields 0, so callers cannot tell it from
		// an absent one.
		return 0;
	}

	/**
	 * Returns the activity with the highest probability value in the
	 * PhysicalActivity list.
	 * 
	 * @return the object {@link PhysicalActivity} with NONE activity and 0
	 *         probability if list is empty.
	 *         <p>
	 *         Return the activity name with the highest probability value in
	 *         the list of PhysicalActivity.
	 */
	public final PhysicalActivity getMostProbableActivity() {
		// Initialize NONE activity if list of activities is empty
		PhysicalActivity physicalActivity = new PhysicalActivity(ActivityName.NONE, 0);
		// Get the activity with the highest probability in the list of
		// PhysicalActivity
		for (PhysicalActivity current : mActivities) {
			// Strict comparison: ties keep the earlier entry, and entries at 0 or below never win,
			// so an all-zero list still returns NONE with 0. The result is a new object, so
			// changing it leaves the list untouched.
			if (current.getProbability() > physicalActivity.getProbability()) {
				physicalActivity.setProbability(current.getProbability());
				physicalActivity.setActivity(current.getActivity());
			}
		}
		return physicalActivity;
	}

	@Override
	public final String getContextType() {
		return ContextType.ACTIVITY_RECOGNITION.getIdentifier();
	}
}
