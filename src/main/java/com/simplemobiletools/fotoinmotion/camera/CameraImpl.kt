package com.simplemobiletools.fotoinmotion.camera

/**
 * What the camera screen needs to know of the device's cameras, for either camera API.
 */
abstract class CameraImpl {
    abstract fun getCameraCount(): Int

    abstract fun getBackCameraId(): Int

    abstract fun getFrontCameraId(): Int
}
