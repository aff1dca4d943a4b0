package com.simplemobiletools.fotoinmotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simplemobiletools.fotoinmotion.activities.ShadowJpegCamera;
import com.simplemobiletools.fotoinmotion.uploadserver.UploadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (the host here): launches the launcher activity that the manifest names,
 * takes the steps given in the system property "steps" and prints, after each step, the activity in front,
 * the texts it shows and any toast or dialog. Steps are separated by ';':
 * {@code type <view id> <text>}, {@code click <view id>}, {@code wait <milliseconds>}.
 * The host gives the device a back and a front camera (taking the JPEG named by fim.camera.jpeg, or a
 * plain red and blue picture) and a proximity sensor, and runs the upload server stand-in on port 8080
 * (fim.upload.port), storing into fim.upload.folder (default target/uploads).
 * Run by README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private Activity front;
    private CharSequence lastToast;
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File uploads = new File(System.getProperty("fim.upload.folder", "target/uploads"));
        UploadServer server = UploadServer.start(Integer.getInteger("fim.upload.port", 8080), uploads);
        System.setProperty("fim.upload.url", server.getUrl());
        System.out.println("upload server: " + server.getUrl() + " storing into " + uploads.getAbsolutePath());
        if (System.getProperty("fim.camera.jpeg") == null) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            File jpeg = File.createTempFile("camera", ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            System.setProperty("fim.camera.jpeg", jpeg.getPath());
        }
        ShadowJpegCamera.addCameras(context);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            switch (words[0]) {
                case "type":
                    ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "click":
                    view(words[1]).performClick();
                    break;
                case "wait":
                    for (long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                            System.currentTimeMillis() < end; ) {
                        Thread.sleep(25);
                        ShadowLooper.idleMainLooper();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            ShadowLooper.idleMainLooper();
            follow();
            show(step.trim());
        }
        server.stop();
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        front = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        follow();
    }

    /** Opens the app's activity that was started last, if any; other started intents are passed over. */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(front.getPackageName())) {
                open(next);
                return;
            }
        }
    }

    private View view(String id) {
        int res = front.getResources().getIdentifier(id, "id", front.getPackageName());
        View view = res == 0 ? null : front.findViewById(res);
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + id + " in " + front.getClass().getSimpleName());
        }
        return view;
    }

    private void show(String step) {
        System.out.println("== after: " + step);
        System.out.println("activity: " + front.getClass().getName() + (front.isFinishing() ? " (finishing)" : ""));
        texts(front.getWindow().getDecorView(), "  ");
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("toast: " + toast);
            lastToast = toast;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            texts(dialog.getWindow().getDecorView(), "  ");
        } else if (dialog != null && dialog != lastDialog) {
            System.out.println("dialog closed");
        }
        lastDialog = dialog;
    }

    private void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
