/*
 * Answers the camera screen's questions with the older Camera API by scanning camera ids in order
 * for the wanted facing.
 */
package com.simplemobiletools.fotoinmotion.camerainfo

import android.content.Context
import android.hardware.Camera
import com.simplemobiletools.fotoinmotion.camera.CameraImpl

@Suppress("DEPRECATION")
class Camera1Info(private val context: Context) : CameraImpl() {
    override fun getCameraCount() = Camera.getNumberOfCameras()

    override fun getBackCameraId() = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 0)

    /**
     * With no matching camera, the back lookup gives 0 and the front lookup gives 1.
     */
    override fun getFrontCameraId() = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 1)

    /**
     * The first camera facing the given way, else the fallback id.
     */
    private fun findCamera(facing: Int, fallback: Int): Int {
        // One info object is refilled for each id.
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == facing) {
                return id
            }
        }
        return fallback
    }
}
