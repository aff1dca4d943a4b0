/*
 * Reports camera details through the camera2 CameraManager: the count is the length of the
 * system's camera ID list, while the back and front IDs are fixed at 0 and 1.
 */
package com.simplemobiletools.fotoinmotion.camerainfo

import android.annotation.TargetApi
import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Build
import com.simplemobiletools.fotoinmotion.camera.CameraImpl

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Camera2Info(private val context: Context) : CameraImpl() {
    override fun getCameraCount(): Int {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        return manager.cameraIdList.size
    }

    override fun getBackCameraId() = 0

    override fun getFrontCameraId() = 1
}
