/*
 * Shows a live camera preview and lets the user switch between the back and front cameras. On the
 * shutter, it hands the JPEG bytes to PhotoUploadTask, along with the current device rotation, the
 * sensor's mounting angle and whether the front camera was used. The camera is opened in onResume
 * and released in onPause. The preview needs both a camera and a surface, so openCamera and
 * surfaceCreated each start it, and surfaceReady records which of the two already happened. An
 * orientation listener keeps deviceRotation rounded to a quarter turn for the next photo.
 */
package com.simplemobiletools.fotoinmotion.activities

import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.OrientationEventListener
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import com.simplemobiletools.fotoinmotion.R
import com.simplemobiletools.fotoinmotion.preferences.cameraInfo
import com.simplemobiletools.fotoinmotion.storage.PhotoUploadTask
import java.io.File

/**
 * The camera screen: the shutter takes a JPEG and hands it to PhotoUploadTask, which saves it with the
 * context data and uploads both under the user's type.
 */
@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), SurfaceHolder.Callback {
    private val logTag = MainActivity::class.java.simpleName

    /**
     * The open camera, or null while paused or when opening failed. Every use goes through ?., so
     * calls are skipped when there is no camera.
     */
    private var camera: Camera? = null
    /**
     * Id passed to Camera.open and Camera.getCameraInfo. It starts at the back camera and follows
     * isFrontCamera.
     */
    private var cameraId = 0
    private var isFrontCamera = false
    /**
     * True only between surfaceCreated and surfaceDestroyed. It tells openCamera whether a preview
     * display already exists.
     */
    private var surfaceReady = false
    /**
     * Last device rotation in degrees, always 0, 90, 180 or 270.
     */
    private var deviceRotation = 0
    /**
     * The "type" extra, or empty when the intent has none. It is passed unchanged to every upload
     * task.
     */
    private var type = ""
    private var orientationListener: OrientationEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        type = intent.getStringExtra("type") ?: ""
        cameraId = cameraInfo.getBackCameraId()
        findViewById<SurfaceView>(R.id.camera_preview).holder.addCallback(this)
        findViewById<View>(R.id.shutter).setOnClickListener { takePhoto() }
        val toggle = findViewById<View>(R.id.toggle_camera)
        // With a single camera there is nothing to switch to, so the toggle is hidden.
        toggle.visibility = if (cameraInfo.getCameraCount() > 1) View.VISIBLE else View.GONE
        toggle.setOnClickListener { toggleCamera() }
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // ORIENTATION_UNKNOWN keeps the last known rotation instead of overwriting it.
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Rounds to the nearest quarter turn. For example, 50 gives 95 / 90 = 1, so
                    // 90; 44 gives 89 / 90 = 0, so 0; 330 gives 375 / 90 = 4, so 360 % 360 = 0.
                    deviceRotation = (orientation + 45) / 90 * 90 % 360
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        openCamera()
        orientationListener!!.enable()
    }

    override fun onPause() {
        // Clearing the field after release makes the shutter and toggle do nothing with the
        // released camera until onResume opens it again.
        orientationListener!!.disable()
        camera?.release()
        camera = null
        super.onPause()
    }

    private fun openCamera() {
        try {
            camera = Camera.open(cameraId)
            // If the surface was created before the camera opened, surfaceCreated has already
            // passed, so the preview has to start here.
            if (surfaceReady) {
                startPreview()
            }
        } catch (e: RuntimeException) {
            Log.e(logTag, "Cannot open camera " + cameraId + ": " + e.message)
        }
    }

    private fun startPreview() {
        camera?.setPreviewDisplay(findViewById<SurfaceView>(R.id.camera_preview).holder)
        camera?.startPreview()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Cleared before stopping, so a camera opened later does not try to preview onto a
        // destroyed surface.
        surfaceReady = false
        camera?.stopPreview()
    }

    private fun toggleCamera() {
        // The flag flips first because cameraId is chosen from it. The old camera is released
        // before openCamera opens the new id and restarts the preview.
        isFrontCamera = !isFrontCamera
        cameraId = if (isFrontCamera) cameraInfo.getFrontCameraId() else cameraInfo.getBackCameraId()
        camera?.release()
        camera = null
        openCamera()
    }

    private fun takePhoto() {
        // Info is read for the current cameraId; info.orientation is the sensor's mounting angle
        // in degrees.
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        // The front camera's photo is mirrored; the sensor's mounting angle is the extra rotation.
        try {
            // Only the JPEG callback is given. deviceRotation is read when the JPEG arrives, not
            // when the shutter was pressed.
            camera?.takePicture(null, null, Camera.PictureCallback { data, _ ->
                PhotoUploadTask(this, null, deviceRotation, info.orientation, isFrontCamera, false, type).execute(data)
                // Taking a picture stops the preview, so it is restarted once the JPEG has been
                // handed over.
                camera?.startPreview()
            })
        } catch (e: RuntimeException) {
            // takePicture throws RuntimeException when it cannot take a picture; the failure is
            // only logged.
            Log.e(logTag, "Cannot take picture: " + e.message)
        }
    }

    /**
     * Given a saved photo's path, shows that file in the last-photo view.
     */
    fun onPhotoSaved(path: String) {
        findViewById<ImageView>(R.id.last_photo).setImageURI(Uri.fromFile(File(path)))
    }
}
