/*
 * Tests Behavior against the cloud of CloudRule. It covers prediction models built from stored
 * activity history, and next destinations and point-of-interest weights computed from a list of
 * visited places. The places file is written once for the class, and its path is handed over
 * through the intel.cloud.places system property, which is cleared after the class. Model requests
 * report through an IPredictionListener, and the Listener here only records the model or the error
 * it was given. The create test waits on cloud.await until one of them is set, while the read-back
 * test checks straight after the call, so that call is expected to report before it returns.
 */
package com.intel.context.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.intel.context.core.ContextFacade;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.Item;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.internal.cloud.CloudRule;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Prediction models, next destinations and point of interest weights from the behaviour service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BehaviorTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @BeforeClass
    public static void visitedPlaces() throws Exception {
        File places = File.createTempFile("places", ".json");
        // The temporary file is removed when the JVM exits, not after each test.
        places.deleteOnExit();
        FileWriter writer = new FileWriter(places);
        // There are three places: an italian restaurant at 45.0,9.0 with 3 visits, a japanese one
        // at 45.04,9.0 with 1 visit, and a gym at 45.1,9.1 with 4 visits, for 8 visits in all.
        writer.write("[{\"poiType\":\"restaurant\",\"lat\":45.0,\"lon\":9.0,\"cuisine\":\"italian\",\"price\":20,\"visits\":3},"
                + "{\"poiType\":\"restaurant\",\"lat\":45.04,\"lon\":9.0,\"cuisine\":\"japanese\",\"price\":35,\"visits\":1},"
                + "{\"poiType\":\"gym\",\"lat\":45.1,\"lon\":9.1,\"visits\":4}]");
        writer.close();
        System.setProperty("intel.cloud.places", places.getPath());
    }

    @AfterClass
    public static void noPlaces() {
        // Clearing the property keeps later test classes from reading this class's places.
        System.clearProperty("intel.cloud.places");
    }

    /** Keeps what the prediction listener was told. */
    static class Listener implements IPredictionListener {
        PredictionModel model;
        ContextError error;

        @Override
        public void onPredictionModelReceived(PredictionModel model) {
            this.model = model;
        }

        @Override
        public void onPredictionModelError(ContextError error) {
            this.error = error;
        }
    }

    /**
     * Builds one activity item at probability 90, timed yesterday in GMT at the given hour. Only
     * the hour is set, so the minutes and seconds are those of the current time. Dividing by 1000
     * and multiplying back drops the milliseconds, for example 12345 ms becomes 12000.
     */
    private static ActivityRecognition activity(ActivityName name, int hour) {
        ActivityRecognition item = new ActivityRecognition(
                new ArrayList<PhysicalActivity>(Arrays.asList(new PhysicalActivity(name, 90))));
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        time.add(Calendar.DATE, -1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        item.setTimestamp(time.getTimeInMillis() / 1000 * 1000);
        return item;
    }

    @Test
    public void predictionModelIsCreatedFromTheUsersActivitiesAndReadBack() throws Exception {
        cloud.signIn();
        Context context = cloud.context();
        List<Item> history = new ArrayList<Item>();
        history.add(activity(ActivityName.WALKING, 8));
        history.add(activity(ActivityName.RUNNING, 12));
        history.add(activity(ActivityName.WALKING, 18));
        // Three items for the previous day: WALKING at 8 and at 18, and RUNNING at 12.
        new ContextFacade().setHistoricalStates(context, history);

        Behavior behavior = new Behavior(context);
        final Listener created = new Listener();
        behavior.createPredictionModel(new ActivityPredictionOptions(ActivityName.WALKING), created);
        cloud.await(() -> created.model != null || created.error != null);
        assertNull(created.error);
        List<PredictionModel.PredictionModelEntry> entries = created.model.getPredictionModelArray();
        // Only the two WALKING hours become entries, in hour order 8 then 18; the RUNNING item at
        // 12 yields none.
        assertEquals(2, entries.size());
        assertEquals("8", entries.get(0).getModelEntryConditions().getHourOfDay());
        assertEquals("18", entries.get(1).getModelEntryConditions().getHourOfDay());
        assertEquals("WALKING", entries.get(1).getModelEntryPrediction().getPredictionValue().getActivity());

        Listener read = new Listener();
        // A second Behavior reads the models back, so the result comes from what the create call
        // stored and not from the first object.
        new Behavior(context).getPredictionModels(new ActivityPredictionOptions(ActivityName.WALKING), read);
        assertNull(read.error);
        assertEquals(2, read.model.getPredictionModelArray().size());
        assertEquals("18", read.model.getPredictionModelArray().get(1).getModelEntryConditions().getHourOfDay());
    }

    @Test
    public void nextDestinationsAndPointOfInterestWeightsAreParsed() throws Exception {
        // This constructor takes a position and a time; the position is the italian restaurant's.
        Behavior behavior = new Behavior(cloud.context(), 45.0, 9.0, "2024-05-06T08:00:00");
        List<NextDestination> destinations = behavior.getPossibleNextDestinations();
        // There is one destination per place type, and the restaurant comes first.
        assertEquals(2, destinations.size());
        NextDestination restaurant = destinations.get(0);
        assertEquals("restaurant", restaurant.getPoiType());
        // 0.5 agrees with the restaurants' 4 visits out of the 8 in all.
        assertEquals(0.5, restaurant.getWeight(), 1e-9);
        // 45.01 is the visit-weighted mean latitude of the restaurants: (45.0*3 + 45.04*1)/4.
        assertEquals(45.01, restaurant.getLat(), 1e-9);
        assertEquals(9.0, restaurant.getLon(), 1e-9);
        assertEquals("gym", destinations.get(1).getPoiType());
        // The restaurants lie nearer to 45.0,9.0 than the gym does, and the nearer type is
        // expected to get the larger distance factor.
        assertEquals(true, restaurant.getDistanceFactor() > destinations.get(1).getDistanceFactor());

        List<PointOfInterest> pois = behavior.getPointOfInterestWeights();
        // Only the two restaurants come back as points of interest, in file order; the gym has no
        // cuisine or price.
        assertEquals(2, pois.size());
        assertEquals("italian", pois.get(0).getCuisine());
        assertEquals(20.0, pois.get(0).getPrice(), 1e-9);
        // 0.75 agrees with the italian restaurant's 3 of the 4 restaurant visits.
        assertEquals(0.75, pois.get(0).getWeight(), 1e-9);
        assertEquals("japanese", pois.get(1).getCuisine());
        assertEquals(35.0, pois.get(1).getPrice(), 1e-9);
    }

    @Test
    public void withoutATokenTheModelRequestReportsAnError() throws Exception {
        final Listener listener = new Listener();
        // No signIn runs in this test, so the request goes out without a token.
        new Behavior(cloud.context()).createPredictionModel(new ActivityPredictionOptions(ActivityName.WALKING), listener);
        cloud.await(() -> listener.model != null || listener.error != null);
        assertNotNull(listener.error);
        // The missing token arrives as CLOUD_SERVICE_ERROR through onPredictionModelError, not as
        // a thrown exception.
        assertEquals(ErrorCode.CLOUD_SERVICE_ERROR, listener.error.getCode());
    }
}
