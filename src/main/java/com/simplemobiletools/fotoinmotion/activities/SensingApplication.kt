/*
 * Starts the sensing SDK when the process starts and publishes itself through the companion, so
 * other code can reach it. Once the SDK reports success, it enables each mapped context type and
 * registers a listener per type. The proximity sensor, when present, updates a single value. The
 * getters turn the stored values into JSON members on demand, so nothing is built until a caller
 * asks.
 */
package com.simplemobiletools.fotoinmotion.activities

import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import com.intel.context.Sensing
import com.intel.context.error.ContextError
import com.intel.context.item.ContextType
import com.intel.context.item.Item
import com.intel.context.sensing.ContextTypeListener
import com.intel.context.sensing.InitCallback
import com.intel.context.statemanager.itemhelpers.ItemHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * Starts the context sensing SDK and keeps the last item of each context type the photo task reads.
 * Each get...Data() call gives "" while its type has nothing, else one JSON member with a trailing
 * comma, e.g. "audio":{...}, so the task can join them into one object.
 */
class SensingApplication : Application(), SensorEventListener {

    companion object {
        /**
         * Set in onCreate, so it stays null until the Application has been created.
         */
        var sensing: SensingApplication? = null
    }

    private val logTag = SensingApplication::class.java.simpleName

    /**
     * JSON member name of each context type.
     */
    private val types = linkedMapOf(
            "audio" to ContextType.AUDIO,
            "activity" to ContextType.ACTIVITY_RECOGNITION,
            "devicePosition" to ContextType.DEVICE_POSITION,
            "network" to ContextType.NETWORK,
            "terminalContext" to ContextType.TERMINAL_CONTEXT,
            "location" to ContextType.LOCATION,
            "instantActivity" to ContextType.INSTANT_ACTIVITY,
            "flick" to ContextType.GESTURE_FLICK)

    /**
     * Listener callbacks write this map and the proximity value while the getters read them, so
     * the map is concurrent and proximity volatile.
     */
    private val lastItems = ConcurrentHashMap<String, Item>()
    @Volatile private var proximity: Float? = null
    private var sdk: Sensing? = null

    override fun onCreate() {
        super.onCreate()
        sensing = this
        val sdk = Sensing(applicationContext)
        this.sdk = sdk
        sdk.start(object : InitCallback {
            override fun onSuccess() {
                // Iterates in the map's insertion order. A type that fails to enable is logged,
                // and the remaining types are still tried.
                for ((name, type) in types) {
                    try {
                        sdk.enableSensing(type, null)
                        sdk.addContextTypeListener(type, object : ContextTypeListener {
                            override fun onReceive(item: Item) {
                                // Each new item replaces the previous one of its type.
                                lastItems[name] = item
                            }

                            override fun onError(error: ContextError) {
                                Log.e(logTag, "Error on " + name + ": " + error.message)
                            }
                        })
                    } catch (e: Exception) {
                        Log.e(logTag, "Could not enable " + name + ": " + e.message)
                    }
                }
                // The SDK has no proximity type: Android's proximity sensor is read instead.
                val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
                val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
                if (sensor != null) {
                    // Registered only after the SDK has started and only if the device has the
                    // sensor; otherwise getProximityData keeps returning an empty string.
                    sensorManager.registerListener(this@SensingApplication, sensor, SensorManager.SENSOR_DELAY_NORMAL)
                }
            }

            override fun onError(error: ContextError) {
                Log.e(logTag, "Sensing error: " + error.message)
            }
        })
    }

    /**
     * Called in emulated process environments only (a device ends the process instead): stops the SDK.
     */
    override fun onTerminate() {
        try {
            sdk?.stop()
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from stop is logged, and termination continues.
            Log.e(logTag, "Sensing was not started: " + e.message)
        }
        super.onTerminate()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Keeps the first value of the event, which for a proximity sensor is the distance.
        proximity = event.values[0]
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    private fun member(name: String): String {
        // Returns an empty string early when the type has no item yet or the helper gives no value
        // for it.
        val value = ItemHelper.getStateValue(lastItems[name] ?: return "") ?: return ""
        // Example: name location with value {"x":1} gives "location":{"x":1}, including the
        // trailing comma.
        return "\"" + name + "\":" + value + ","
    }

    fun getAudioData() = member("audio")

    fun getActivityData() = member("activity")

    fun getDevicePositionData() = member("devicePosition")

    /**
     * A distance of 5.0 gives "proximity":{"distance":5.0}, and before any sensor event this
     * returns an empty string, like the other getters.
     */
    fun getProximityData() = proximity?.let { "\"proximity\":{\"distance\":" + it + "}," } ?: ""

    fun getNetworkData() = member("network")

    fun getTerminalContextData() = member("terminalContext")

    fun getLocationData() = member("location")

    fun getInstantActivityData() = member("instantActivity")

    fun getFlickData() = member("flick")
}
