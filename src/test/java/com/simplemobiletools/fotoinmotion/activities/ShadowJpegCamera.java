package com.simplemobiletools.fotoinmotion.activities;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side stand-in for the camera hardware. Robolectric's camera hands out empty pictures; this one
 * hands the JPEG callback the bytes of the file named by the system property fim.camera.jpeg. As on a
 * device, the callbacks come later, on the main looper, and a capture asked for while one is in
 * progress fails.
 * addCameras gives the device a back camera (id 0, mounted at 90 degrees) and a front one (id 1, 270).
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    @RealObject
    private Camera camera;
    private boolean capturing;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (capturing) {
            throw new RuntimeException("takePicture failed");
        }
        capturing = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            capturing = false;
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                try {
                    jpeg.onPictureTaken(Files.readAllBytes(Paths.get(System.getProperty("fim.camera.jpeg"))), camera);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
    }

    public static void addCameras(Context context) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(manager).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
    }
}
