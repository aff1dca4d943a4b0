/*
 * Stand-in for the Android version helpers of the minified helper library com.simplemobiletools.commons
 * (package "d"), which no registry serves. Written from the app's calls only.
 */
package com.simplemobiletools.commons.d

import android.os.Build

/**
 * True from Android 7.0, where a photo's EXIF orientation is honoured and written in place.
 */
fun h() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

object b {
    /**
     * True from Android 5.0, which has the camera2 API.
     */
    fun f() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
