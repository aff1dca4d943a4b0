package com.intel.context.provider.location;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.location.area.ClassifierListener;
import com.intel.context.provider.location.area.LocationClassifier;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.util.Utils;

/**
 * <p/>
 * This class provides the user's current location, as classified into areas by a
 * {@link LocationClassifier}, to the rest of the Context Service.
 * <p/>
 */
public final class LocationProvider implements IStateProvider, ClassifierListener {

    /** The Location Classifier. */
    private LocationClassifier classifier = null;

    /** Publisher of location changes. */
    private IProviderPublisher publisher = null;

    /** {@inheritDoc} */
    @Override
    public void start(
            final Context context,
            final IProviderPublisher cb,
            final Bundle options) throws ContextProviderException {
        // Set before the classifier starts, because its events are forwarded through onActivity to
        // this publisher.
        publisher = cb;

        //checks the permissions:
        Utils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");

        // A new classifier is built on every start().
        classifier = new LocationClassifier(context);
        try {
            // Register itself as the listener to receive the location state
            classifier.start(this, null, null);
        } catch (LocationException e) {
            // The LocationException detail is not carried into the thrown exception.
            throw new ContextProviderException("Error enabling provider");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void stop() {
        // Makes stop() a no-op before start() or when called a second time.
        if (classifier == null) {
            return;
        }

        classifier.stop();
        classifier = null;
    }

    @Override
    public void onActivity(final LocationCurrent loc) {
        // Runs only while the classifier holds this provider as its listener, that is, between
        // classifier start and stop.
        publisher.updateState(loc);
    }
}
