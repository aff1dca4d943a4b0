package com.intel.context.provider.location.area;

import com.intel.context.item.LocationCurrent;

/**
 * Receives the location events published by the location classifier.
 * <p/>
 */
public interface ClassifierListener {

    /**
     * Notify this Observer that the activity has changed.
     *
     * @param state new state as the new value for this Observer.
     */
    void onActivity(LocationCurrent state);
}
