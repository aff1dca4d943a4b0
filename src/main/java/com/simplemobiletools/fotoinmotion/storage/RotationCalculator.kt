package com.simplemobiletools.fotoinmotion.storage

/**
 * Degrees a photo is turned by for how the device was held.
 */
object RotationCalculator {
    /**
     * @param deviceRotation the device's rotation when the photo was taken: 0, 90, 180 or 270
     * @param mirror true for the front camera, whose sensor turns the other way
     */
    fun calculateRotation(deviceRotation: Int, mirror: Boolean): Int {
        val rotation = (deviceRotation % 360 + 360) % 360
        return if (mirror) (360 - rotation) % 360 else rotation
    }
}
