package com.intel.context.provider.location.area;

import android.content.Context;
import android.location.Location;

import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.location.storage.AreaDatabase;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.LocationFilter;
import com.intel.context.provider.location.filter.LocationFilterChain;
import com.intel.context.provider.location.listener.CustomizationOptions;
import com.intel.context.provider.location.strategy.StrategyManager;
import com.intel.context.provider.location.strategy.StrategyObserver;

/**
 * This class manages user's present location state.
 * A location state includes:
 * - The Position (longitude,latitude)
 * - A 'radius' determined by the accuracy of the measurements,
 * - The activity of the area: 'tentative route', 'route' or 'place'.
 * <p/>
 * When the classifier calculates a new location state it will automatically replace the current one
 * and notify the listener of the resulting event.
 *
 */
public final class LocationClassifier implements StrategyObserver {

    /** Listener of this Monitor. */
    private ClassifierListener listener = null;

    /** Origins manager. */
    private StrategyManager strategy = null;

    /** Current area the user is in. */
    private LocationArea currentArea = null;

    /** Filter used by the Classifier. */
    private LocationFilterChain filter = null;

    /** DB to record all visited Areas. */
    private AreaDatabase areaTracker = null;

    /**
     * Class constructor.
     *
     * @param context the application's context
     */
    public LocationClassifier(final Context context) {
        // The database is only created here. start() opens it.
        this.strategy = new StrategyManager(context);
        this.areaTracker = new AreaDatabase(context);
        this.filter = new LocationFilterChain();
        filter.addFilter(new LocationFilter());
    }


    @Override
    public void onLocation(final Location loc) {
        // Rejected fixes are dropped before any area state changes.
        if (filter.isRejected(loc)) {
            return;
        }
        boolean isDisabled = false;

        // Handling the location when the provider is disabled:
        if (loc.getProvider().equals("disabled")) {

            // A "disabled" fix can only promote a tentative route to a place and stamp its last
            // update. It never creates, switches or leaves an area.
            isDisabled = true;

            // if the current area is still a tentative route and has exceeded the timeout
            // then it becomes a place.

            if (currentArea != null
                    && currentArea.getActivity().equals("tentative route")) {
                // 300000 ms is 5 minutes, measured from the area's start time.
                if ((loc.getTime() - currentArea.getStartTime()) > 300000L) {
                    // Transition:  tentative route -> place
                    currentArea.setActivity("place");
                    // Only this path stores the id returned by saveArea. The other saves ignore
                    // it.
                    currentArea.setAreaId(areaTracker.saveArea(currentArea));

                    // notify the arrival to the place event
                    notifyListener(currentArea.toCurrent("urn:activity:in"));
                }

                // update currentArea's lastUpdateTime to the time provider shuts down
                currentArea.setLastUpdateTime(loc.getTime());

            }
        }

        if (isDisabled) {
            return;
        }

        // update the location information for current Area.
        if (currentArea != null) {
            final float[] results = new float[1];
            // The distance is measured to the origin, not the moved center. With radius 100 and
            // accuracy 30, anything under 130 m counts as the same area.
            Location.distanceBetween(currentArea.getOrigin().getLatitude(),
                    currentArea.getOrigin().getLongitude(),
                    loc.getLatitude(), loc.getLongitude(), results);

            boolean isSameArea = false;

            // comparing the current location with the current Area's origin point
            if (results[0] < currentArea.getRadius() + loc.getAccuracy()) {
                // is the same area, update it so it reflect the area the most responsibility
                currentArea.reshape(loc);
                isSameArea = true;

                // if it's the same area, check if the length of arrival time for classified areas
                // is over time out
                if ((currentArea.getActivity().equals("tentative route"))) {
                    // check arrival time if it's "tentative route" state
                    long timespan = loc.getTime() - currentArea.getStartTime();
                    // A tentative route becomes a place after 5 minutes since the area started.
                    if (timespan > 300000L) {
                        // Log event: tentative route -> place
                        currentArea.setActivity("place");

                        // send out IN type
                        // notify the arrival to the place event
                        notifyListener(currentArea.toCurrent("urn:activity:in"));
                        // Set after notifying, so the IN event carries the previous
                        // lastUpdateTime.
                        currentArea.setLastUpdateTime(loc.getTime());

                        // Serialize the new area to DB
                        areaTracker.saveArea(currentArea);
                    }
                } else if (currentArea.getActivity().equals("route")) {
                    // get current lastUpdateTime, if it's over timeout, trigger IN type, and
                    // log event
                    long timespan = loc.getTime() - currentArea.getLastUpdateTime();

                    // in the same area, time over time out
                    if (timespan > 300000L) {
                        // A route becomes a place after 5 minutes since its last update, not since
                        // its start.
                        currentArea.setActivity("place");
                        // send out IN type
                        // notify the arrival to the place event
                        notifyListener(currentArea.toCurrent("urn:activity:in"));
                        currentArea.setLastUpdateTime(loc.getTime());

                        // Serialize the new area to DB
                        areaTracker.saveArea(currentArea);
                    }
                }
            }

            // A fix inside the current area never reaches the stored-area lookup below.
            if (isSameArea) {
                return;
            }

            // it's not the same area:
            // if currently it's "tentative route" state, it's possible that the first area
            // is a bogus one, so further state changes depend on the arrival time
            if (currentArea.getActivity().equals("tentative route")) {
                // check IF the current arrival LENGTH of this area is over timeout
                // timeout is 300000 milli secs or 5 mins
                long timespan = loc.getTime() - currentArea.getStartTime();
                // Leaving after more than 5 minutes emits IN then OUT back to back. The update
                // between them gives OUT the new fix's time.
                if (timespan > 300000L) {
                    // Log event: tentative route -> place
                    currentArea.setActivity("place");

                    // notify the arrival to the place event
                    notifyListener(currentArea.toCurrent("urn:activity:in"));

                    currentArea.setLastUpdateTime(loc.getTime());

                    // notify the departure from the place
                    notifyListener(currentArea.toCurrent("urn:activity:out"));
                } // less than timeout, still bogus route, just switch to a new class area
                else {
                    // Under 5 minutes the area becomes a route and emits only a moving event.
                    currentArea.setActivity("route");
                    // send out Move type
                    notifyListener(currentArea.toCurrent("urn:activity:moving"));
                    // Log event: from bogus route -> real route
                }
            } else if (currentArea.getActivity().equals("place")) {
                // place: set the area from the IN state to OUT state, so
                // that we can proceed with other location state changes
                currentArea.setLastUpdateTime(loc.getTime());

                // send out Out type
                // notify the departure from the place
                notifyListener(currentArea.toCurrent("urn:activity:out"));
            }

            // Serialize the current area to DB
            areaTracker.saveArea(currentArea);
        }

        // seek a stored area that contains this one
        // if not found, create a new one, assign currentArea = foundArea or currentArea = newArea
        // grow foundArea to encompass current with/time and set last update if found
        final LocationArea foundArea = areaTracker.findArea(loc);
        // With no stored match, a new area is created but not saved here. Only the very first
        // area, with no previous current area, emits "staying".
        if (foundArea == null) {
            final LocationArea newArea = new LocationArea(loc);

            // notify IStateListeners
            if (currentArea == null) {
                // notify when the current Area is null
                notifyListener(newArea.toCurrent("urn:activity:staying"));
            }

            // update current area state
            currentArea = newArea;
        } else {
            // The stored area replaces the current one. It is reshaped and stamped before
            // notifying, so the event carries this fix's time.
            currentArea = foundArea;
            currentArea.reshape(loc);
            currentArea.setLastUpdateTime(loc.getTime());

            // if latest associated with this area, the activity type is IN, else
            // the type is MOVING
            if (currentArea.getActivity().equals("place")) {
                // notify when the current Area use find a stored area and it's a place
                notifyListener(currentArea.toCurrent("urn:activity:in"));
            } else {
                // notify when the current Area use find a stored area and it's not a place
                notifyListener(currentArea.toCurrent("urn:activity:moving"));
            }
        }
    }

    /**
     * Sends location event to listener.
     *
     * @param event event recorded
     */
    private void notifyListener(final LocationCurrent event) {
        // The listener is set only between start() and stop().
        listener.onActivity(event);
    }

    /**
     * Starts monitoring changes to location state, allow to provide customization options.
     *
     * @param listener   interface to broadcast CurrentEvent objects.
     * @param options    custom options
     * @param filterName Filter name to apply over location data
     * @throws LocationException if an error occurs
     */
    public void start(final ClassifierListener listener, final CustomizationOptions options,
            final LocationFilterChain filterName) throws LocationException {
        // A null listener is rejected before the database is opened or the strategy is started.
        if (listener == null) {
            throw new IllegalArgumentException("ILocationClassifierListener object must not be "
                    + "null");
        }
        // Custom options and filters are not applied.
        LocationFilterChain filterRegister = new LocationFilterChain();
        // Opened before the strategy starts delivering fixes that are looked up and saved in it.
        areaTracker.open();

        try {
            strategy.start(StrategyManager.StrategyType.STRATEGY_NETWORK_OVER_GPS, null, this,
                    filterRegister);
        } catch (LocationException e) {
            areaTracker.close();
            throw e;
        }
        this.listener = listener;
    }

    /**
     * Stops the classifier finishing all the running active origins.
     */
    public void stop() {
        strategy.stop();
        listener = null;
        areaTracker.close();
    }
}
