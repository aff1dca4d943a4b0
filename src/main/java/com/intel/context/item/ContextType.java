/*
 * Defines the context-type registry: each public static final constant pairs a full identifier, a
 * short name, the Item class that holds its data, and flags for state and cloud items. Item
 * classes report their type by returning one of these constants' getIdentifier(). getValueOf and
 * values() find the constants by reflecting over the public fields, so a new constant must be a
 * public static field of this class to be seen by either. getInstance then builds an empty item of
 * the class a type maps to, for example one found by getValueOf.
 */
package com.intel.context.item;

import android.util.Log;

import com.intel.context.behavior.PredictionModel;
import com.intel.context.item.historical.Private;
import com.intel.context.item.historical.Route;
import com.intel.context.item.historical.Search;
import com.intel.context.provider.device.facerecognition.FaceRecognitionItem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public final class ContextType {
    /**
     * Full identifier; toString and getIdentifier return it, and getValueOf matches incoming
     * strings against it with exact, case-sensitive equals.
     */
    private String mIdentifier;
    private String mShortName;
    /**
     * Kept as a raw Class; getInstance casts whatever it constructs to Item, so a class that is
     * not an Item subclass fails there with ClassCastException.
     */
    private Class mItemClass;
    /**
     * Passed in by each constant; getValueOf sets it to true for unknown identifiers.
     */
    private boolean mIsStateItem;
    /**
     * Among the constants below only PREDICTION sets this to true.
     */
    private boolean mIsCloudItem;

    /**
     * State flags are false for FACERECOGNITION, SEARCH, ROUTE, PRIVATE, PANZOOMTILT and
     * PREDICTION, and true for every other constant.
     */
    public final static ContextType FACERECOGNITION = new ContextType("urn:x-intel:context:type:device:facerecognition", "facerecognition", FaceRecognitionItem.class, false, false);
    public final static ContextType SEARCH = new ContextType("urn:x-intel:context:type:search", "search", Search.class, false, false);
    public final static ContextType ROUTE = new ContextType("urn:x-intel:context:type:location:route", "route", Route.class, false, false);
    public final static ContextType APPS = new ContextType("urn:x-intel:context:type:device:applications", "apps", AppsRunning.class, true, false);
    public final static ContextType DEVICE_INFORMATION = new ContextType("urn:x-intel:context:type:device:information", "device_information", DeviceInformation.class, true, false);
    public final static ContextType LOCATION_VISITS = new ContextType("urn:x-intel:context:type:location:checkin:v1", "location_visits", LocationVisit.class, true, false);
    public final static ContextType RATING = new ContextType("urn:x-intel:context:type:rating", "rating", Rating.class, true, false);
    public final static ContextType PRIVATE = new ContextType("urn:x-intel:context:type:developer-private", "private", Private.class, false, false);
    public final static ContextType LOCATION = new ContextType("urn:x-intel:context:type:location:current", "current_location", LocationCurrent.class, true, false);
    public final static ContextType CALL = new ContextType("urn:x-intel:context:type:device:telephony:call", "call", Call.class, true, false);
    public final static ContextType BATTERY = new ContextType("urn:x-intel:context:type:device:battery", "battery", Battery.class, true, false);
    public final static ContextType MUSIC = new ContextType("urn:x-intel:context:type:media:audio", "music", Music.class, true, false);
    public final static ContextType CONTACTS = new ContextType("urn:x-intel:context:type:device:contacts", "contacts", ContactsList.class, true, false);
    public final static ContextType CALENDAR = new ContextType("urn:x-intel:context:type:device:calendar", "calendar", Calendar.class, true, false);
    public final static ContextType NETWORK = new ContextType("urn:x-intel:context:type:device:network", "network", Network.class, true, false);
    public final static ContextType INSTALLED_APPS = new ContextType("urn:x-intel:context:type:device:installedapplications", "installed_apps", AppsInstalled.class, true, false);
    public final static ContextType ACTIVITY_RECOGNITION = new ContextType("urn:x-intel:context:type:device:activity:recognition", "activity_recognition", ActivityRecognition.class, true, false);
    public final static ContextType MESSAGE = new ContextType("urn:x-intel:context:type:device:telephony:message", "message", Message.class, true, false);
    public final static ContextType AUDIO = new ContextType("urn:x-intel:context:type:device:audio:classification", "audio_classification", AudioClassification.class, true, false);
    public final static ContextType TERMINAL_CONTEXT = new ContextType("urn:x-intel:context:type:device:terminal:context", "terminal_context", TerminalContext.class, true, false);
    public final static ContextType PEDOMETER = new ContextType("urn:x-intel:context:type:device:activity:pedometer", "pedometer", Pedometer.class, true, false);
    public final static ContextType DEVICE_POSITION = new ContextType("urn:x-intel:context:type:device:device-position", "device-position", DevicePositionItem.class, true, false);
    public final static ContextType GLYPH = new ContextType("urn:x-intel:context:type:device:glyph", "glyph", GlyphItem.class, true, false);
    public final static ContextType INSTANT_ACTIVITY = new ContextType("urn:x-intel:context:type:device:instant-activity", "instant-activity", InstantActivityItem.class, true, false);
    public final static ContextType SHAKING = new ContextType("urn:x-intel:context:type:device:shaking", "shaking", ShakingItem.class, true, false);
    public final static ContextType TAPPING = new ContextType("urn:x-intel:context:type:device:tapping", "tapping", TappingItem.class, true, false);
    public final static ContextType GESTURE_EAR_TOUCH = new ContextType("urn:x-intel:context:type:device:gesture-ear-touch", "ear-touch", EarTouchItem.class, true, false);
    public final static ContextType GESTURE_FLICK = new ContextType("urn:x-intel:context:type:device:gesture-flick", "flick", FlickItem.class, true, false);
    public final static ContextType LIFT = new ContextType("urn:x-intel:context:type:device:lift", "lift", LiftItem.class, true, false);
    public final static ContextType USER_DEFINED_GESTURE = new ContextType("urn:x-intel:context:type:device:udg", "udg", UDGItem.class, true, false);
    public final static ContextType PANZOOMTILT = new ContextType("urn:x-intel:context:type:device:panzoomtilt", "panzoomtilt", PanZoomTiltItem.class, false, false);
    public final static ContextType BEACONS = new ContextType("urn:x-intel:context:type:device:beacons:estimote", "beacons", Beacons.class, true, false);
    public final static ContextType PREDICTION = new ContextType("urn:x-intel:context:type:prediction", "predictionModel", PredictionModel.class, false, true);
    public final static ContextType ENERGY_EXPENDITURE = new ContextType("urn:x-intel:context:type:device:energyexpenditure", "ee", EEItem.class, true, false);

    /**
     * Public, so getValueOf can build a custom type for an identifier that matches none of the
     * constants.
     */
    public ContextType(String id, String shortName, Class itemClass, boolean isStateItem, boolean isCloudItem) {
        mIdentifier = id;
        mShortName = shortName;
        mItemClass = itemClass;
        mIsStateItem = isStateItem;
        mIsCloudItem = isCloudItem;
    }

    /**
     * Returns the identifier rather than the short name, so logging or string concatenation shows
     * the full identifier.
     */
    @Override
    public final String toString() {
        return mIdentifier;
    }

    /**
     * This method returns the full identifier of the context type.
     *
     * @return The identifier.
     */
    public final String getIdentifier() {
        return mIdentifier;
    }

    /**
     * This method returns the short name of context type.
     *
     * @return The shortname.
     */
    public final String getShortName() {
        return mShortName;
    }

    /**
     * This method returns the class for representing the context item.
     *
     * @return The item class.
     */
    public final Class<?> getItemClass() {
        return mItemClass;
    }

    /**
     * This method returns if a context type is StateItem or not.
     *
     * @return true if the context type is a state item, false otherwise.
     */
    public final boolean isStateItem() {
        return mIsStateItem;
    }

    /**
     * This method returns if a context type belongs to cloud based context type or not.
     *
     * @return true if the context type belongs to cloud based context type, false otherwise.
     */
    public final boolean isCloudItem() {
        return mIsCloudItem;
    }

    /**
     * Creates an item of this type, using the no-argument constructor or, if that fails,
     * a constructor that takes the identifier.
     */
    public final Item getInstance() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Class.newInstance throws InstantiationException when the class has no no-argument
        // constructor or cannot be instantiated. Any other failure, such as
        // IllegalAccessException, propagates to the caller instead of reaching the fallback.
        try {
            return (Item) mItemClass.newInstance();
        } catch (final InstantiationException e) {
            // Fallback for classes built from the identifier: the single String constructor
            // receives mIdentifier. If no public String constructor exists, NoSuchMethodException
            // propagates.
            return (Item) mItemClass.getConstructor(String.class).newInstance(mIdentifier);
        }
    }

    /**
     * This function returns the ContextType instance matching to the given contextTypeIdentifier.
     * <p>
     * Returns a new custom ContextType if the given contextTypeIdentifier is not known.
     *
     * @param contextTypeIdentifier ContextTypeIdentifier to find.
     * @return ContextType instance
     */
    public static ContextType getValueOf(String contextTypeIdentifier) {

        // getFields returns only public fields, so the private members above are skipped. A null
        // contextTypeIdentifier throws NullPointerException at equals as soon as the first
        // constant is checked.
        for (final Field field : ContextType.class.getFields()) {
            try {
                // field.get(null) reads a static field; the instanceof test lets any public field
                // that is not a ContextType pass through without being cast.
                if (field.get(null) instanceof ContextType) {
                    final ContextType contextType = (ContextType) field.get(null);
                    if (contextType != null && contextTypeIdentifier.equals(contextType.getIdentifier())) {
                        return contextType;
                    }
                }
            } catch (final IllegalArgumentException e) {
                // A field that cannot be read is logged and skipped, and the scan goes on with the
                // next field.
                Log.e(ContextType.class.getName(), "Error creating item instance");

            } catch (final IllegalAccessException e) {
                Log.e(ContextType.class.getName(), "Error creating item instance");
            }
        }
        // No constant matched, e.g. "urn:example": the result uses that string as both identifier
        // and short name, with Custom.class, state true and cloud false. ContextType does not
        // override equals, and each call builds a new object. Two lookups of the same unknown
        // identifier are therefore not equal; only their identifiers match.
        return new ContextType(contextTypeIdentifier, contextTypeIdentifier, Custom.class, true, false);
    }

    /**
     * This method returns an array of ContextTypes, containing an instance per field in this
     * class. This method should be used instead of Enum.values().
     *
     * @return Array of ContextType instances.
     */
    public static ContextType[] values() {
        // The array is sized by the count of all public fields. Slots beyond the number of
        // ContextType fields found stay null.
        final Field[] fields = ContextType.class.getFields();
        final ContextType[] ctArray = new ContextType[fields.length];
        int i = 0;
        for (final Field field : fields) {

            try {
                if (field.get(null) instanceof ContextType) {
                    // i advances only on a match, so the constants fill the array from index 0
                    // with no gaps.
                    ctArray[i] = (ContextType) field.get(null);
                    i++;
                }
            } catch (final IllegalArgumentException e) {
                Log.e(ContextType.class.getName(), "Error getting ContextType");
            } catch (final IllegalAccessException e) {
                Log.e(ContextType.class.getName(), "Error getting ContextType");
            }
        }
        // Order follows Class.getFields, which Java does not promise to match declaration order,
        // so callers should not depend on the position of a type.
        return ctArray;
    }
}
