package com.intel.context.statemanager;

/**
 * Marker type held by ItemHolder; currently unused.
 */
public interface StateMarker {

}
