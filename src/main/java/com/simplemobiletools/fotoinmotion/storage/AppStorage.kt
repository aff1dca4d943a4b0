package com.simplemobiletools.fotoinmotion.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment

/**
 * The app's settings, kept in shared preferences.
 */
class AppStorage private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    companion object {
        /**
         * Android keeps one preferences object per file, so every instance sees the same values.
         */
        fun getInstance(context: Context) = AppStorage(context)
    }

    /**
     * Folder the photos are saved in.
     */
    var savePath: String
        get() = prefs.getString("save_path", null)
                ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera"
        set(path) = prefs.edit().putString("save_path", path).apply()

    /**
     * Front camera photos are flipped once more, to be saved as the preview showed them.
     */
    val mirrorEnabled: Boolean get() = prefs.getBoolean("mirror_enabled", false)

    /**
     * 0..100, for Bitmap.compress.
     */
    val jpegQuality: Int get() = prefs.getInt("jpeg_quality", 80)

    /**
     * Copies the camera's EXIF data to the saved photo.
     */
    val keepExif: Boolean get() = prefs.getBoolean("keep_exif", true)

    fun getMediaFolderPath() = savePath.trimEnd('/')
}
