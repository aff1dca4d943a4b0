/*
 * Runs the app's capture path under Robolectric, with a local upload server and a camera that
 * returns a fixed JPEG. setUp starts the server on a temporary folder and passes its URL and the
 * JPEG path to the app through fim.upload.url and fim.camera.jpeg. It also registers two cameras
 * and a proximity sensor. Each test signs in through LoginActivity and SplashActivity to a
 * MainActivity, presses the shutter, and polls the main looper until the last-photo view shows an
 * image. It then checks the toast, the JPEG saved under DCIM/Camera, its EXIF orientation, its
 * JSON file and the copies under the server folder named for the account type.
 */
package com.simplemobiletools.fotoinmotion.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.intel.context.SensingTestBase;
import com.simplemobiletools.fotoinmotion.R;
import com.simplemobiletools.fotoinmotion.login.LoginActivity;
import com.simplemobiletools.fotoinmotion.uploadserver.UploadServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's job from its launcher: sign in, splash, camera, shutter; the photo task saves the JPEG and
 * its context data and uploads both to the upload server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * A fresh folder per test holds the upload target and the camera JPEG; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UploadServer server;
    /**
     * The server writes received files here, in one subfolder per account type, such as Journalism
     * or CTM.
     */
    private File uploads;
    private SensorManager sensorManager;

    @Before
    public void setUp() throws Exception {
        uploads = temp.newFolder("uploads");
        // The URL is read back from the server rather than built from the number passed.
        server = UploadServer.start(0, uploads);
        // Set before any activity is built.
        System.setProperty("fim.upload.url", server.getUrl());
        // The picture the camera takes: left half red, right half blue.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // Columns 0 to 19 are red and 20 to 39 are blue, so pixel (2, 15) is red unless
                // the saved image is mirrored.
                picture.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        File jpeg = temp.newFile("camera.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // These bytes are what ShadowJpegCamera hands to the JPEG callback, read from the path
            // in fim.camera.jpeg.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        System.setProperty("fim.camera.jpeg", jpeg.getPath());
        Context context = RuntimeEnvironment.getApplication();
        // Back camera id 0 at 90 degrees and front camera id 1 at 270; the EXIF rotations the
        // tests expect follow from these.
        ShadowJpegCamera.addCameras(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor in the first test would find no proximity sensor
        // to send an event from.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fim.upload.url");
        System.clearProperty("fim.camera.jpeg");
        // Only the first test sets aware.hub.records, but it is cleared after every test.
        System.clearProperty("aware.hub.records");
        // Robolectric ends the app only after this; ended here, its hub streams' stops can run.
        RuntimeEnvironment.getApplication().onTerminate();
        SensingTestBase.awaitHubStops();
    }

    @Test
    public void journalismPhotoIsSavedWithContextDataAndUploaded() throws Exception {
        // Records for the six hub-fed types the app lists, written before sign-in so they are in
        // the file when sensing starts.
        File records = temp.newFile("hub.records");
        System.setProperty("aware.hub.records", records.getPath());
        Files.write(records.toPath(), ("DVPOS {\"pos\":2}\nGSFLK {\"flick\":2}\n"
                + "PHYAC {\"values\":[{\"activity\":2,\"confidence\":95}]}\nTERMC {\"state\":4}\n"
                + "ISACT {\"typeclass\":2}\nLPE_P {\"audio\":6,\"db\":20}\n").getBytes("UTF-8"));
        MainActivity main = signIn("Journalism", "PASSWORD_PLACEHOLDER_2");
        Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A proximity reading of 3, which later appears as distance 3.0 in the JSON.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[] {3f}).build());
        // The hub records reach the app's listeners through the SDK.
        SensingApplication sensing = SensingApplication.Companion.getSensing();
        // Up to 400 passes of 25 ms, about 10 s, until all six hub-fed types have data as counted
        // by sensed.
        for (int i = 0; i < 400 && sensed(sensing) < 6; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // false, because this test keeps the back camera.
        String toast = shoot(main, false);

        // Seven sensor names, the six hub-fed types plus proximity; their order is the app's and
        // is part of the check.
        assertEquals("Photo and context data upload successful\nSensor data collected:\n-> Audio Recognition\n"
                + "-> Activity Recognition\n-> Device Position\n-> Proximity Sensor\n-> Terminal Context\n"
                + "-> Instant Activity\n-> Flick Event\n", toast);
        File photo = savedPhoto();
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The width stays 40, so the pixels are not turned.
        assertEquals(40, saved.getWidth());
        // The left column is still red, so the back-camera photo is not mirrored.
        assertEquals(Color.RED, nearest(saved.getPixel(2, 15)));
        // Back camera mounted at 90 degrees, device upright: the rotation goes into the EXIF data.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(photo.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // The context data sits beside the photo, with the same name and a .json ending.
        File json = new File(photo.getPath().replace(".jpg", ".json"));
        JSONObject data = new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"))
                .getJSONArray("contextData").getJSONObject(0);
        // The one proximity event sent above, with value 3.
        assertEquals(3.0, data.getJSONObject("proximity").getDouble("distance"), 0.0);
        assertEquals("IN_HAND", data.getJSONObject("devicePosition").getString("position"));
        assertEquals("RIGHT_FLICK", data.getJSONObject("flick").getString("firstFlick"));
        assertEquals("RUNNING", data.getJSONObject("instantActivity").getString("type"));
        // datetime must be eight digits, an underscore and six digits.
        assertTrue(data.getString("datetime").matches("\\d{8}_\\d{6}"));
        // The uploaded photo must match the saved one byte for byte, under the folder named after
        // the account type.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(uploads, "Journalism/" + photo.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(json.toPath()),
                Files.readAllBytes(new File(uploads, "Journalism/" + json.getName()).toPath()));
    }

    @Test
    public void fimFrontCameraPhotoIsMirroredAndUploadedAsCtm() throws Exception {
        MainActivity main = signIn("FIM", "PASSWORD_PLACEHOLDER_1");
        // Switches to the front camera before any capture.
        main.findViewById(R.id.toggle_camera).performClick();
        // A second tap while this capture runs is refused by the camera; the app goes on.
        main.findViewById(R.id.shutter).performClick();

        // Passes false because the toggle already happened. The shutter tap inside shoot is the
        // second tap, made while the first capture's callback still waits on the main looper, so
        // ShadowJpegCamera refuses it.
        String toast = shoot(main, false);

        assertTrue(toast, toast.startsWith("Photo and context data upload successful\n"));
        File photo = savedPhoto();
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The left column is blue: the front-camera photo is mirrored, so the blue right half
        // lands on the left.
        assertEquals(Color.BLUE, nearest(saved.getPixel(2, 15)));
        // The front camera mounted at 270 degrees gives ROTATE_270.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, new ExifInterface(photo.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertTrue(new File(uploads, "CTM/" + photo.getName()).isFile());
        assertTrue(new File(uploads, "CTM/" + photo.getName().replace(".jpg", ".json")).isFile());
        // The FIM account's files go only to CTM; no FIM folder is created.
        assertFalse(new File(uploads, "FIM").exists());
    }

    @Test
    public void uploadFailureIsToldWhenTheServerIsDown() throws Exception {
        // Stopped before sign-in, so the photo task's upload finds no server.
        server.stop();
        MainActivity main = signIn("Journalism", "PASSWORD_PLACEHOLDER_2");

        assertEquals("Photo and context data upload failed", shoot(main, false));
        // The photo is saved even though its upload fails.
        assertTrue(savedPhoto().length() > 0);
    }

    private MainActivity signIn(String name, String password) {
        // setup runs the activity through its lifecycle up to resumed and visible.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The permission request of onCreate may come first.
        Intent splash = shadowOf(login).getNextStartedActivity();
        // Skips started intents until one names SplashActivity; if the queue runs out first,
        // getNextStartedActivity returns null and the loop throws NullPointerException.
        while (splash.getComponent() == null
                || !splash.getComponent().getClassName().equals(SplashActivity.class.getName())) {
            splash = shadowOf(login).getNextStartedActivity();
        }
        // The splash screen is built from the intent the login screen sent, and the activity it
        // starts next is the main screen.
        Intent main = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).setup().get())
                .getNextStartedActivity();
        // The account type travels as the extra named type and must equal the name typed at
        // sign-in.
        assertEquals(name, main.getStringExtra("type"));
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /**
     * Presses the shutter (after switching to the front camera if asked) and waits for the task's
     * result on the screen; returns the toast it showed.
     */
    private String shoot(MainActivity main, boolean frontCamera) throws InterruptedException {
        if (frontCamera) {
            main.findViewById(R.id.toggle_camera).performClick();
        }
        // The photo task puts an image into last_photo when it ends, and the loop below waits for
        // that.
        main.findViewById(R.id.shutter).performClick();
        ImageView lastPhoto = main.findViewById(R.id.last_photo);
        // Each pass runs queued main-looper work, including the camera callbacks; the limit is
        // about 10 s.
        for (int i = 0; i < 400 && lastPhoto.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(lastPhoto.getDrawable());
        // The latest toast, which carries the task's result.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * How many of the hub-fed types the app has data of.
     */
    private static int sensed(SensingApplication sensing) {
        int count = 0;
        for (String data : new String[] {sensing.getAudioData(), sensing.getActivityData(),
                sensing.getDevicePositionData(), sensing.getTerminalContextData(), sensing.getInstantActivityData(),
                sensing.getFlickData()}) {
            // An empty string counts as no data for that type.
            count += data.isEmpty() ? 0 : 1;
        }
        return count;
    }

    private static File savedPhoto() {
        File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        // Exactly one JPEG must be in DCIM/Camera, so each test expects a single saved photo.
        assertEquals(1, photos.length);
        return photos[0];
    }

    /**
     * Red or blue, whichever the JPEG-blurred pixel is closer to.
     */
    private static int nearest(int pixel) {
        // Ties go to blue; for example, red 200 and blue 40 give RED.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
