/*
 * Context extensions shared across the app, covering storage access, media file naming, screen
 * metrics and the choice of camera-info implementation. createMediaPath builds a timestamped path
 * inside the storage's media folder, and navBarHeight subtracts the usable display height from the
 * real one.
 */
package com.simplemobiletools.fotoinmotion.preferences

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.simplemobiletools.commons.d.b
import com.simplemobiletools.fotoinmotion.camera.CameraImpl
import com.simplemobiletools.fotoinmotion.camerainfo.Camera1Info
import com.simplemobiletools.fotoinmotion.camerainfo.Camera2Info
import com.simplemobiletools.fotoinmotion.storage.AppStorage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val Context.appStorage: AppStorage get() = AppStorage.getInstance(applicationContext)

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

fun Context.createMediaPath(isImage: Boolean): String {
    val mediaDir = File(appStorage.getMediaFolderPath())
    // mkdirs runs only when the folder is missing; if creation fails, an empty string is returned
    // instead of a path.
    if (mediaDir.exists() || mediaDir.mkdirs()) {
        // Timestamps have one-second resolution, so two calls within the same second return the
        // same path.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return if (isImage) "${mediaDir.path}/IMG_$timestamp.jpg" else "${mediaDir.path}/VID_$timestamp.mp4"
    }
    return ""
}

val Context.screenSize: Point get() {
    val size = Point()
    windowManager.defaultDisplay.getSize(size)
    return size
}

val Context.realScreenSize: Point get() {
    val size = Point()
    windowManager.defaultDisplay.getRealSize(size)
    return size
}

/**
 * The real size includes system decorations, so 1920 real minus 1794 usable gives 126; the result
 * is 0 when the bar is hidden or sits at the side.
 */
val Context.navBarHeight: Int get() = realScreenSize.y - screenSize.y

/**
 * Builds a new instance on each read; b.f() decides between Camera2Info and Camera1Info, and both
 * receive the application context.
 */
val Context.cameraInfo: CameraImpl get() = if (b.f()) Camera2Info(applicationContext) else Camera1Info(applicationContext)
