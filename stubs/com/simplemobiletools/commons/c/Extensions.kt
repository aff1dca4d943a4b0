/*
 * Stand-in for the extension functions of the minified helper library com.simplemobiletools.commons
 * (package "c"), which no registry serves. Written from the photo task's calls only: toasts (posted to
 * the main thread, as the task calls them from its worker thread), SD card detection and its
 * storage-access-framework folder, the internal storage path, and EXIF orientation reading, writing
 * and copying.
 */
package com.simplemobiletools.commons.c

import android.content.Context
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.support.v4.provider.DocumentFile
import android.widget.Toast

/**
 * Shows a toast from any thread.
 */
fun Context.a(message: String, length: Int = Toast.LENGTH_SHORT) {
    val context = applicationContext
    Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, length).show() }
}

fun Context.a(id: Int) = a(getString(id))

fun Context.a(exception: Exception) = b(exception.toString())

/**
 * Shows an error toast.
 */
fun Context.b(message: String) = a("Error: " + message, Toast.LENGTH_LONG)

/**
 * Writes the rotation, in degrees, into the photo's EXIF orientation.
 */
fun Context.b(path: String, rotation: Int) {
    val orientation = when ((rotation % 360 + 360) % 360) {
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }
    val exif = ExifInterface(path)
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
    exif.saveAttributes()
}

/**
 * EXIF orientation to degrees.
 */
fun Int.f() = when (this) {
    ExifInterface.ORIENTATION_ROTATE_90 -> 90
    ExifInterface.ORIENTATION_ROTATE_180 -> 180
    ExifInterface.ORIENTATION_ROTATE_270 -> 270
    else -> 0
}

/**
 * Copies the camera's EXIF data to another photo and saves it; the orientation is left as the
 * other photo has it.
 */
fun ExifInterface.a(destination: ExifInterface) {
    val tags = arrayOf(ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP)
    for (tag in tags) {
        val value = getAttribute(tag)
        if (value != null) {
            destination.setAttribute(tag, value)
        }
    }
    destination.saveAttributes()
}

/**
 * Root of the internal (primary external) storage.
 */
fun Context.g(): String = Environment.getExternalStorageDirectory().absolutePath.trimEnd('/')

/**
 * Root of a removable SD card: the part before "/Android/data" of the app's second files folder, or "".
 */
private fun Context.sdCardPath(): String {
    val dir = getExternalFilesDirs(null).drop(1).firstOrNull { it != null } ?: return ""
    return dir.absolutePath.substringBefore("/Android/data")
}

/**
 * True when the path is on the SD card, which is written through the storage access framework.
 */
fun Context.d(path: String): Boolean {
    val sdCardPath = sdCardPath()
    return sdCardPath.isNotEmpty() && path.startsWith(sdCardPath)
}

private fun Context.treeUri(): Uri? = contentResolver.persistedUriPermissions.firstOrNull { it.isWritePermission }?.uri

/**
 * True when the user has granted write access to the SD card's folder tree.
 */
fun Context.f() = treeUri() != null

/**
 * The SD card folder at the path, from the granted folder tree, or null.
 */
fun Context.g(path: String): DocumentFile? {
    var document = DocumentFile.fromTreeUri(this, treeUri() ?: return null) ?: return null
    for (name in path.removePrefix(sdCardPath()).split('/').filter { it.isNotEmpty() }) {
        document = document.findFile(name) ?: return null
    }
    return document
}

/**
 * Creates a file in the folder.
 */
fun DocumentFile.a(mimeType: String, name: String): DocumentFile? = createFile(mimeType, name)

fun DocumentFile.a(): Uri = uri

/**
 * The folder part of a path.
 */
fun String.h() = substringBeforeLast('/')
