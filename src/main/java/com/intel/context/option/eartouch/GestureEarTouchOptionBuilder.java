package com.intel.context.option.eartouch;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.eartouch.EarTouchType;
import com.intel.context.option.OptionBuilder;

import java.util.TreeSet;

/**
 * <h3>Detailed Description</h3>
 * GestureEarTouchOptionBuilder is used to collect any desired parameter to
 * measure ear touch/proximity with gestures from.<br>
 * The parameters collected by the GestureEarTouchOptionBuilder instance is
 * represented by an internal class called InternalOption, a
 * structure which any parameter regarded to ear touch/proximity with gestures
 * should be described. Once all parameters defined by the user is collected,
 * and the user request the measurement with that Option instance,
 * GestureEarTouchOptionBuilder will convert it into a Bundle object and send to
 * the interface responsible to trade information with the host.<br>
 * <br>
 * Filter can be easily set, for example in order to avoid the detection of the
 * side tap (left) - a gesture when the smartphone is positioned near the ear
 * and the user taps bellow the smartphone - you can use the
 * <strong>setFilter</strong> method with this attribute
 * {@link EarTouchType#SIDE_TAP_LEFT}, assigned to the filter, and only the other
 * gestures supported by the measurement will be available for that specific
 * measurement through the intent.<br>
 * <br>
 * <strong>Position of the gesture in the smartphone:</strong>
 * <ul>
 * <li>PROXIMITY (NEAR/FAR) - Detects if the phone is near the user's ear</li>
 * <li>SIDE_TAP - A vigorous tap a user would do aiming to reject a possible
 * call
 * <ul>
 * <li>RIGHT - User taps on the right of the smartphone</li>
 * <li>LEFT - users taps on the left of the smartphone</li>
 * </ul>
 * </li>
 * <li>EAR MOVE - The user is moving his ear (both the ear or the phone) forward
 * of backwards (like a call where s/he is talking only with one ear)</li>
 * <li>ROTATION or TWIST - The user places the phone perpendicular to his face
 * and move it from right to left with a distance s/he can reach, and after that
 * s/he will return the phone to the proximity with ear. The same is used if s/he
 * makes a call with a small distance from his/her ear</li>
 * </ul>
 * <strong>Default Attributes </strong>
 * <ul>
 * <li><strong>filter</strong>: no filter</li>
 * <li><strong>sensorsList</strong>: accelerometer, gyroscope and proximity</li>
 * </ul>
 *
 */
public class GestureEarTouchOptionBuilder extends OptionBuilder {
    /**
     * This internal class hold all parameters in order to any request of ear
     * touch/proximity with gestures measure could be re-done by using this
     * instance.
     */
    static class InternalOption {
        public int sensorMask;
        /**
         * This -1 is overwritten with 0 in toBundle, so it is never what gets sent.
         */
        public int classMask = -1;
    }

    /**
     * The parameters you set are stored in this internal object.
     */
    private InternalOption internalOption;
    private Bundle bundle;
    private TreeSet<EarTouchType> earTouchFilter = new TreeSet<EarTouchType>();
    private Sensors sensors = Sensors.ACCEL_GYRO_PROX;

    /**
     * Starts at 1, so the first declared EarTouchType constant is never in the default filter.
     */
    public GestureEarTouchOptionBuilder() {
        for (int i = 1; i < EarTouchType.values().length; i++) {
            earTouchFilter.add(EarTouchType.values()[i]);
        }
    }

    /**
     * If you want to filter some of the auto detected gestures, <br>
     * for example in order to avoid the detection of the side tap (left), <br>
     * a gesture when the smartphone is positioned near the ear <br>
     * and the user taps bellow the smartphone,
     * you can use this method with this attribute
     * {@link EarTouchType#SIDE_TAP_LEFT}, for example<br>
     * then only the other gestures supported by the measurement <br>
     * will be available for that specific measurement through the intent.
     *
     * @param filter gestures to report
     * @return GestureEarTouchOptionBuilder instance itself
     */
    public GestureEarTouchOptionBuilder setFilter(EarTouchType[] filter) {
        // The filter is replaced, not extended. A null array throws after the clear, leaving no
        // gestures selected.
        this.earTouchFilter.clear();
        for (EarTouchType name : filter) {
            this.earTouchFilter.add(name);
        }

        return this;
    }

    /**
     * Sets the sensor list.<br>
     *
     * @param sensor
     *            sensors to use, see {@link Sensors}.
     * @return GestureEarTouchOptionBuilder instance itself
     */
    public GestureEarTouchOptionBuilder setSensors(Sensors sensor) {
        this.sensors = sensor;
        return this;
    }

    @Override
    public Bundle toBundle() {
        this.internalOption = new InternalOption();
        this.bundle = new Bundle();

        // Reset so only bits for the current filter are set.
        this.internalOption.classMask = 0;

        // Ordinal i maps to bit i-1, and ordinal 0 never contributes even if passed to setFilter.
        // A filter holding ordinals 1 and 3 gives 0b101, which is 5.
        for (int i = 1; i < EarTouchType.values().length; i++)
            if (this.earTouchFilter.contains(EarTouchType.values()[i]))
                this.internalOption.classMask |= (1 << (i - 1));

        // A null from setSensors throws NullPointerException here, before any bundle is filled.
        this.internalOption.sensorMask = sensors.getMask();

        Gson gson = new Gson();
        // processOption adds "shCont" and "procUnit" to the JSON and may return null.
        bundle.putString("option", processOption(gson.toJson(internalOption)));

        return bundle;
    }
}
