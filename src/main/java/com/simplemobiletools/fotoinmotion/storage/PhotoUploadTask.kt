/*
 * Saves a captured JPEG on a background thread and uploads it, together with a JSON file of sensor
 * readings, to an HTTP endpoint. doInBackground hands the byte arrays to savePhoto, which picks an
 * output stream, rotates and mirrors the decoded bitmap, compresses it, writes the sensor JSON
 * beside the image path and calls uploadFile once for each file. savePhoto returns the photo path,
 * or an empty string when the save stops early. onPostExecute passes that string to showResult,
 * which notifies the activity only for a non-empty path. The writer field is set and closed inside
 * savePhoto, so it carries no state between tasks.
 */
package com.simplemobiletools.fotoinmotion.storage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.simplemobiletools.commons.c.a
import com.simplemobiletools.commons.c.b
import com.simplemobiletools.commons.c.d
import com.simplemobiletools.commons.c.f
import com.simplemobiletools.commons.c.g
import com.simplemobiletools.commons.c.h
import com.simplemobiletools.commons.d.h
import com.simplemobiletools.fotoinmotion.R
import com.simplemobiletools.fotoinmotion.activities.MainActivity
import com.simplemobiletools.fotoinmotion.activities.SensingApplication
import com.simplemobiletools.fotoinmotion.preferences.createMediaPath
import com.simplemobiletools.fotoinmotion.preferences.appStorage
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject

/**
 * The rotation, mirror and keepOriginal arguments steer how savePhoto transforms the bitmap, and
 * typeGenre picks the upload type query value.
 */
class PhotoUploadTask(
    private val activity: MainActivity,
    private val saveUri: Uri?,
    private val deviceRotation: Int,
    private val extraRotation: Int,
    private val mirror: Boolean,
    private val keepOriginal: Boolean,
    private val typeGenre: String
) : AsyncTask<ByteArray, Void, String>() {

    /**
     * Read once when the task is built: the system property fim.upload.url, or the given local
     * endpoint when that property is not set.
     */
    private val uploadUrl = System.getProperty("fim.upload.url", "http://127.0.0.1:8080/FIM/uploadPhoto.php")
    private val logTag = PhotoUploadTask::class.java.simpleName

    private var writer: FileWriter? = null

    /**
     * execute must receive at least one ByteArray, because savePhoto reads params[0].
     */
    override fun doInBackground(vararg params: ByteArray) = savePhoto(*params)

    override fun onPostExecute(result: String) {
        showResult(result)
    }

    //upload the file to the server
    fun uploadFile(selectedFilePath: String): Int {
        var fileInputStream: FileInputStream? = null

        var originFile = File(selectedFilePath)

        var connection: HttpURLConnection? = null
        var dataOutputStream: DataOutputStream

        val serverResponseCode: Int

        if (!originFile.isFile()) {
            return 0
        }

        else
        {
            try {
                fileInputStream = FileInputStream(originFile)
                //upload different types of file
                var uploadType = "?type="
                // "Events" gives the query "?type=Events", while any unlisted value such as
                // "Sports" falls through to "?type=CTM".
                if(typeGenre == "Journalism") uploadType += "Journalism"
                else if(typeGenre == "Events") uploadType += "Events"
                else if(typeGenre == "Fashion") uploadType += "Fashion"
                else uploadType += "CTM"

                val url = URL(uploadUrl + uploadType)
                connection = url.openConnection() as HttpURLConnection
                connection.setDoInput(true)
                connection.setDoOutput(true)
                connection.setUseCaches(false)
                connection.setRequestMethod("POST")
                connection.setRequestProperty("Connection", "Keep-Alive")
                connection.setRequestProperty("ENCTYPE", "multipart/form-data")
                // The boundary "*****" set here must match the "--*****" separator and the
                // "--*****--" terminator written into the body below.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****")
                connection.setRequestProperty("uploaded_file", selectedFilePath)

                dataOutputStream = DataOutputStream(connection.getOutputStream())
                dataOutputStream.writeBytes("--" + "*****" + "\r\n")
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + selectedFilePath + "\"\r\n")

                dataOutputStream.writeBytes("\r\n")

                // Each chunk is at most 1 MiB: a 2.5 MiB file is read as 1 MiB, 1 MiB and 0.5 MiB
                // when available() reports the whole remainder. The loop ends when read returns 0,
                // which also happens once available() reports 0 and the requested length becomes
                // 0.
                var bytesAvailable = fileInputStream.available()

                var maxBufferSize = 1024 * 1024
                var bufferSize = Math.min(bytesAvailable, maxBufferSize)
                var buffer = ByteArray(bufferSize)

                // read file and write it into form...
                var bytesRead = fileInputStream.read(buffer, 0, bufferSize)

                while (bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bytesRead)
                    bytesAvailable = fileInputStream.available()
                    bufferSize = Math.min(bytesAvailable, maxBufferSize)
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize)
                }

                // send multipart form data necessary after file data...
                dataOutputStream.writeBytes("\r\n")
                dataOutputStream.writeBytes("--" + "*****" + "--" + "\r\n")

                // Responses from the server (code and message)
                serverResponseCode = connection.getResponseCode()
                var serverResponseMessage = connection.getResponseMessage()

                Log.i(logTag, "Server Response is: " + serverResponseMessage + ": " + serverResponseCode)


                //close the streams //
                fileInputStream.close()
                dataOutputStream.flush()
                dataOutputStream.close()

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return 21

            } catch (e: MalformedURLException) {

                e.printStackTrace()
                return 22
            } catch (e: IOException) {
                e.printStackTrace()
                return 23
            } finally {
                // Runs on every exit, including the early error returns, so the connection is
                // always released.
                fileInputStream?.close()
                connection?.disconnect()
            }

            return if (serverResponseCode == 200) 200 else -1
        }
    }

    protected fun savePhoto(vararg params: ByteArray): String {
        var outputStream: OutputStream? = null
        try {
            // A non-null saveUri supplies the path, and otherwise a new media path is created. An
            // empty path ends the save with "", which showResult ignores.
            val imagePath: String = if (saveUri != null) saveUri.path else activity.createMediaPath(true)
            if (imagePath.isEmpty()) {
                return ""
            }

            val bytes = params[0]
            val exif: ExifInterface
            // The bytes are copied to a temp file because this ExifInterface is built from a file
            // path; it keeps the incoming image's tags for the copy step further down.
            var tempFile = File.createTempFile("simple_temp_exif", "")
            FileOutputStream(tempFile).use { it.write(bytes) }
            exif = ExifInterface(tempFile.absolutePath)

            val photoFile = File(imagePath)
            // When activity.d reports true for the path, output goes through a document stream
            // obtained from activity.g and sdFile.a rather than a plain file stream.
            if (activity.d(imagePath)) {
                if (!activity.f()) {
                    activity.a(R.string.save_error_internal_storage)

                    //force the current save folder to a different one
                    val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    activity.appStorage.savePath = path

                    return ""
                }

                val sdFile = activity.g(imagePath.h())
                val document = if (sdFile != null) {
                    // For "/a/b/IMG_1.jpg" the index is 5, so the file name is "IMG_1.jpg".
                    val fileIndex = imagePath.lastIndexOf('/') + 1
                    val fileName = imagePath.substring(fileIndex)
                    sdFile.a("", fileName)
                } else {
                    null
                }

                if (document == null) {
                    activity.a(R.string.save_error_internal_storage)
                    return ""
                }
                outputStream = activity.contentResolver.openOutputStream(document.a())
            } else {
                // With no saveUri the image is written straight to the file. Otherwise the content
                // resolver opens the URI.
                outputStream = if (saveUri == null) FileOutputStream(photoFile) else activity.contentResolver.openOutputStream(saveUri)
            }

            // Any existing EXIF at the destination is read for its orientation. A read failure is
            // ignored and leaves ORIENTATION_UNDEFINED.
            var oldExif: ExifInterface? = null
            try {
                oldExif = ExifInterface(imagePath)
            } catch (e: Exception) {

            }
            val oldExifOrientation = oldExif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                ?: ExifInterface.ORIENTATION_UNDEFINED
            var rotation = oldExifOrientation.f()

            rotation += RotationCalculator.calculateRotation(deviceRotation, mirror)
            rotation += extraRotation
            // The three parts are summed and wrapped, for example 90 + 270 + 90 = 450, which
            // becomes 90.
            rotation %= 360

            var image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

            // Rotation is applied only for paths outside activity.g(), and only when h() is false
            // or keepOriginal is set.
            if (!imagePath.startsWith(activity.g())) {
                if (!h() || keepOriginal) {
                    image = image.rotateBitmap(rotation)
                }
            }

            if (mirror) {
                // A 180° turn followed by a vertical flip gives a left-right mirror of the frame.
                image = image.rotateBitmap(180)!!.flipVertically()
            }

            if (mirror && activity.appStorage.mirrorEnabled) {
                val matrix = Matrix()
                // This second flip is vertical for paths under activity.g() and horizontal
                // otherwise. On OutOfMemoryError the earlier bitmap is kept.
                if (imagePath.startsWith(activity.g())) {
                    matrix.preScale(1f, -1f)
                } else {
                    matrix.preScale(-1f, 1f)
                }

                try {
                    image = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, false)
                } catch (e: OutOfMemoryError) {
                    activity.a(R.string.out_of_memory_error)
                }
            }

            var savingFailed = false
            try {
                // Quality comes from the stored jpegQuality setting. Any exception here marks the
                // save as failed and makes the method return "" below.
                image!!.compress(Bitmap.CompressFormat.JPEG, activity.appStorage.jpegQuality, outputStream)

                if (!keepOriginal) {
                    activity.b(imagePath, rotation)
                }
            } catch (exception: Exception) {
                savingFailed = true
                activity.a(exception)
            }

            if (!savingFailed) {
                // The temp file's EXIF is applied to the saved file only when keepExif is on and
                // keepOriginal is off.
                if (activity.appStorage.keepExif) {
                    if (!keepOriginal) {
                        exif.a(ExifInterface(imagePath))
                    }
                }
            } else {
                return ""
            }

            //get sensor data and create string-type JSON object
            var sensingPath = imagePath.removeSuffix(".jpg") + ".json"
            // SensingApplication.sensing must already be set, or the !! throws before anything is
            // written.
            var audioSensor = SensingApplication.sensing!!.getAudioData()
            var activitySensor = SensingApplication.sensing!!.getActivityData()
            var devicePositionSensor = SensingApplication.sensing!!.getDevicePositionData()
            var proximitySensor = SensingApplication.sensing!!.getProximityData()
            var networkSensor = SensingApplication.sensing!!.getNetworkData()
            var terminalContextSensor = SensingApplication.sensing!!.getTerminalContextData()
            var locationSensor = SensingApplication.sensing!!.getLocationData()
            var instantActivitySensor = SensingApplication.sensing!!.getInstantActivityData()
            var flickSensor = SensingApplication.sensing!!.getFlickData()

            // false truncates any earlier JSON at the same path.
            writer = FileWriter(sensingPath, false)
            var df = SimpleDateFormat("yyyyMMdd_HHmmss")
            var c = Calendar.getInstance()
            // The fragments are joined as written, so each non-empty one must carry its own key
            // and trailing comma. Parsing through JSONObject re-serialises the text, and a
            // malformed result throws JSONException, which the catch below does not handle.
            var sensor = "{\"contextData\":[{" + audioSensor + activitySensor + devicePositionSensor + proximitySensor +
                    networkSensor + terminalContextSensor + locationSensor + instantActivitySensor + flickSensor +
                    "\"datetime\":" + df.format(c.getTime()) + "}]}"

            val jsonObj = JSONObject(sensor)
            writer!!.write(jsonObj.toString())
            writer!!.flush()
            writer!!.close()


            // The uploads run one after the other, and the JSON file is sent even when the photo
            // upload fails.
            var uploadStatus = uploadFile(imagePath)
            var uploadStatus2 = uploadFile(sensingPath)

            var audioMsg = ""; var activityMsg = ""; var devicePositionMsg = ""; var proximityMsg = ""; var networkMsg = "";
            var terminalContextMsg = ""; var locationMsg = ""; var instantActivityMsg = ""; var flickMsg = "";

            // Only sensors that returned a non-null, non-blank fragment are listed in the success
            // message.
            if (!audioSensor.isNullOrBlank()) audioMsg = "-> Audio Recognition\n"
            if (!activitySensor.isNullOrBlank()) activityMsg = "-> Activity Recognition\n"
            if (!devicePositionSensor.isNullOrBlank()) devicePositionMsg = "-> Device Position\n"
            if (!proximitySensor.isNullOrBlank()) proximityMsg = "-> Proximity Sensor\n"
            if (!networkSensor.isNullOrBlank()) networkMsg = "-> Network Data\n"
            if (!terminalContextSensor.isNullOrBlank()) terminalContextMsg = "-> Terminal Context\n"
            if (!locationSensor.isNullOrBlank()) locationMsg = "-> GPS Location\n"
            if (!instantActivitySensor.isNullOrBlank()) instantActivityMsg = "-> Instant Activity\n"
            if (!flickSensor.isNullOrBlank()) flickMsg = "-> Flick Event\n"

            var sb = StringBuilder("Photo and context data upload successful\n" + "Sensor data collected:\n" + audioMsg +
                    activityMsg + devicePositionMsg + proximityMsg + networkMsg + terminalContextMsg + locationMsg +
                    instantActivityMsg + flickMsg)

            // One failed upload is enough to replace the success list with the failure text.
            if (uploadStatus != 200 || uploadStatus2 != 200) {
                activityMsg = "Photo and context data upload failed"
                activity.a(activityMsg)
            }
            else activity.a(sb.toString(), Toast.LENGTH_LONG)

            // The path comes from imagePath even when the bytes were written through saveUri or a
            // document stream.
            return photoFile.absolutePath
        } catch (e: FileNotFoundException) {
            // a file that cannot be opened ends the save without a result
        } finally {
            // Closes the image stream on every exit path, including the early empty-string
            // returns.
            outputStream?.close()
        }
        return ""
    }

    /**
     * A rotation of 0 returns the same bitmap. On OutOfMemoryError the message goes to activity.b
     * and null is returned.
     */
    private fun Bitmap.rotateBitmap(rotation: Int): Bitmap? {
        if (rotation == 0) {
            return this
        }
        val width = width
        val height = height
        val matrix = Matrix()
        matrix.setRotate(rotation.toFloat())
        try {
            return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        } catch (e: OutOfMemoryError) {
            activity.b(e.toString())
        }
        return null
    }

    /**
     * Scaling y by -1 mirrors the image top to bottom. Like rotateBitmap, it returns null after an
     * OutOfMemoryError.
     */
    private fun Bitmap.flipVertically(): Bitmap? {
        val width = width
        val height = height
        val matrix = Matrix()
        matrix.preScale(1f, -1f)
        try {
            return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        } catch (e: OutOfMemoryError) {
            activity.b(e.toString())
        }
        return null
    }

    protected fun showResult(path: String) {
        super.onPostExecute(path)
        // An empty path means savePhoto stopped before finishing, so onPhotoSaved is not called.
        if (path.isNotEmpty()) {
            activity.onPhotoSaved(path)
        }
    }
}
