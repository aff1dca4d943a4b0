/*
 * Checks that a face taken from a training folder is recognized in a camera preview frame and
 * reported to the FACERECOGNITION listener. The test writes a 12×12 face as a PGM image and points
 * the provider at it through the options Bundle, then enables sensing. OpenedCamera captures the
 * camera the provider opens, so the test can set its preview size and format and push frames into
 * its preview callback. frame() builds those frames from fixed-seed noise, with or without the
 * face pasted into the luminance plane.
 */
package com.intel.context.provider.device.facerecognition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;

import com.intel.context.Sensing;
import com.intel.context.SensingTestBase;
import com.intel.context.item.ContextType;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Puts OpenedCamera in place of Robolectric's camera shadow for this class.
 */
@Config(shadows = FaceRecognitionProviderTest.OpenedCamera.class)
public class FaceRecognitionProviderTest extends SensingTestBase {

    /** Robolectric's camera, keeping the camera the provider opens. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Set when the provider opens the camera during enableSensing and read by the test after
         * that call; being static, it is not reset per test instance.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to Robolectric's open, so the returned camera behaves as usual and is also
            // recorded.
            opened = ShadowCamera.open(cameraId);
            return opened;
        }
    }

    private static final int WIDTH = 48;
    private static final int HEIGHT = 32;
    private static final int FACE = 12;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Received probe = new Received();

    /** An NV21 frame of noise, with the face's pixels at (x, y) of its luminance plane if face is given. */
    private static byte[] frame(byte[] face, int x, int y) {
        // 48 × 32 × 3 / 2 = 2304 bytes: a 1536-byte luminance plane followed by 768 bytes of
        // chroma.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Seed 1 gives every frame the same noise, so the two frames in the test differ only in
        // the face patch.
        new Random(1).nextBytes(frame);
        if (face != null) {
            for (int row = 0; row < FACE; row++) {
                // Copies row by row into the luminance plane; for x 30 and y 15 the first row
                // starts at 15 × 48 + 30 = 750 and the patch spans columns 30-41 and rows 15-26,
                // inside 48 × 32.
                System.arraycopy(face, row * FACE, frame, (y + row) * WIDTH + x, FACE);
            }
        }
        return frame;
    }

    @Test
    public void aRegisteredFaceSeenByTheCameraReachesTheListener() throws Exception {
        // The provider runs with the build's CPU_ABI field set to this value.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Camera 0 is registered with orientation 90, matching the "Camera" option below.
        ShadowCamera.addCameraInfo(0, info);

        byte[] face = new byte[FACE * FACE];
        // These same bytes become the training image and the patch pasted into the first frame.
        new Random(7).nextBytes(face);
        File person = folder.newFolder("person7");
        try (FileOutputStream out = new FileOutputStream(new File(person, "face.pgm"))) {
            // A binary PGM header (P5, width and height, maximum grey 255), followed by the 144
            // raw pixel bytes.
            out.write(("P5\n" + FACE + " " + FACE + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            out.write(face);
        }
        HashMap<Integer, String> trainingFolders = new HashMap<Integer, String>();
        // Key 7 is the label of the person whose images are in this folder.
        trainingFolders.put(7, person.getAbsolutePath());
        Bundle options = new Bundle();
        options.putInt("Camera", 0);
        options.putSerializable("TrainingFolders", trainingFolders);
        // With Continuous set, the test expects an item for each frame it pushes, not only for the
        // first.
        options.putBoolean("Continuous", true);

        Sensing sensing = newSensing(null);
        start(sensing);
        sensing.addContextTypeListener(ContextType.FACERECOGNITION, probe);
        sensing.enableSensing(ContextType.FACERECOGNITION, options);
        // The camera is only opened inside enableSensing, so these parameters must be set after
        // that call for the frames to be read as 48×32 NV21.
        Camera camera = OpenedCamera.opened;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        // The first frame contains the trained face at (30, 15).
        shadowOf(camera).invokePreviewCallback(frame(face, 30, 15));
        FaceRecognitionItem seen = (FaceRecognitionItem) probe.await(1);
        assertEquals(1, seen.numPersonsRecognized);
        assertEquals(WIDTH, seen.frameWidth);
        assertEquals(HEIGHT, seen.frameHeight);

        // The same noise without the face must report no one recognized.
        shadowOf(camera).invokePreviewCallback(frame(null, 0, 0));
        assertEquals(0, ((FaceRecognitionItem) probe.await(2)).numPersonsRecognized);
    }
}
