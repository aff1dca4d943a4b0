/*
 * Runs face recognition on camera preview frames through native calls and publishes each result as
 * provider state. start loads the native library, initializes it, registers each training folder
 * under its person id, then opens the camera with an off-screen texture and starts the preview.
 * onPreviewFrame stores a copy of each NV21 frame and posts recognition to the main-thread
 * handler, which attaches the frame and its size to the native result before publishing. In
 * non-continuous mode a countdown timer re-enables processing after each frame, and stop runs once
 * framesProcessed reaches framesWanted.
 */
package com.intel.context.provider.device.facerecognition;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class FaceRecognitionProvider implements Camera.PreviewCallback,
        IStateProvider {

    private final static String TAG=FaceRecognitionProvider.class.getSimpleName();

    private HashMap<Integer, String> trainingFolders;
    private Camera camera;
    private Context context;
    private byte[] frameData;
    private int frameHeight, frameWidth;
    private IProviderPublisher publisher = null;
    private int cameraId;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean continuous = true;
    private int framesWanted;
    private int framesProcessed;
    private int timeBetweenFrames; //Time between frames in seconds.
    private boolean stopWhenRecognized;

    /**
     * Gates frame handling: while false, preview frames are ignored; in non-continuous mode it is
     * cleared after each frame and set back by the timer's onFinish.
     */
    boolean processing = true;
    private CountDownTimer timer;


   @Override
    public void start(Context context,
                             IProviderPublisher publisher,
                             Bundle bundle) throws ContextProviderException {

        this.context = context;
        this.publisher = publisher;

        // On any other CPU start throws before the camera is opened.
        if(PlatformUtil.isX86Cpu()) {

            System.loadLibrary("PvlJniLibs");

            // With a null bundle the fields keep their defaults: camera 0, continuous mode and no
            // training folders.
            if (bundle != null) {
                cameraId = bundle.getInt("Camera");
                trainingFolders = (HashMap<Integer, String>) bundle.getSerializable("TrainingFolders");
                continuous = bundle.getBoolean("Continuous");
                framesWanted = bundle.getInt("FramesWanted");
                timeBetweenFrames = bundle.getInt("TimeBetweenFrames");
                stopWhenRecognized = bundle.getBoolean("StopWhenRecognized");
            }


            // Call JNI method to initialize the PVL library
            if (!InitFR()) {
                // A failed initialization is reported, but start still goes on to open the camera.
                publisher.onError(new ContextError("Unable to initialize facial recognition", ErrorCode.PROVIDER_ERROR));
            }

            // Call JNI method to build the face registry
            if (trainingFolders != null) {
                // Each key is a person id and its value the image path handed to the native
                // registry; a failed folder is reported and the remaining ones are still
                // registered.
                for(int personId: trainingFolders.keySet()) {
                    if (!BuildFaceRegistry(personId, trainingFolders.get(personId))) {
                        publisher.onError(new ContextError("Unable to register face data", ErrorCode.PROVIDER_ERROR));
                    }
                }
            }

            this.camera = Camera.open(this.cameraId);

            SurfaceView preview = new SurfaceView(context);
            SurfaceHolder holder = preview.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            try {
                // An off-screen SurfaceTexture is the preview target, so frames reach
                // onPreviewFrame without a visible view.
                camera.setPreviewTexture(new SurfaceTexture(10));
                camera.setPreviewCallback(this);
            } catch (IOException e) {
                Log.e(TAG, "Cannot set holder");
            }

            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(this.cameraId, info);
            int rotation = info.orientation;

            android.hardware.Camera.Parameters parameters = camera.getParameters();

            // A sensor orientation of 270 gives (360 - 270) % 360 = 90.
            int displayOrientation = (360 - rotation) % 360;
            camera.setDisplayOrientation(displayOrientation);

            // This reduces to the sensor orientation itself: 270 gives (720 - 90) % 360 = 270.
            int parametersOrientation = (720 - (360 - rotation)) % 360;
            parameters.setRotation(parametersOrientation);

            camera.setParameters(parameters);

            camera.startPreview();

            // Processing starts off and is only enabled when the timer finishes; with a negative
            // interval no timer is created and processing stays false.
            if (!continuous) {
                processing = false;
                if (timeBetweenFrames >= 0) {
                    // Seconds become milliseconds, so 5 gives 5000 ms; the one-second ticks do
                    // nothing.
                    timer = new CountDownTimer(timeBetweenFrames * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }
                        @Override
                        public void onFinish() {
                            processing = true;
                        }
                    };
                    timer.start();
                }
            }
        } else {
            throw new ContextProviderException("Face recognition "+
                                                "provider only available in x86");
        }

    }

    @Override
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            // Clearing the callback before release stops further frames; nulling the field makes a
            // second stop skip this block.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        processing = false;
        // Cancelling keeps onFinish from setting processing back to true after stop.
        if (timer != null) {
            timer.cancel();
        }

        Log.d(TAG, "Provider Stop");

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // framesProcessed is incremented later on the handler, so this check sees the count of
        // frames already recognized; the frame arriving after the limit triggers stop and, with
        // processing now false, is not handled.
        if (!continuous &&
                framesProcessed >= framesWanted) {
            stop();
        }
        if (processing) {
            frameHeight = camera.getParameters().getPreviewSize().height;
            frameWidth = camera.getParameters().getPreviewSize().width;

            // Only NV21 frames go to the native code, but the non-continuous timer below restarts
            // either way.
            if (camera.getParameters().getPreviewFormat() == ImageFormat.NV21) {
                // The runnable copies this shared field again when it runs, so it uses whichever
                // frame is stored at that moment, not necessarily this one.
                frameData = Arrays.copyOf(data, data.length);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Size fields are read when the runnable runs, alongside the frame it
                        // copies.
                        int width = frameWidth;
                        int height = frameHeight;
                        byte[] frameData = Arrays.copyOf(FaceRecognitionProvider.this.frameData,
                                FaceRecognitionProvider.this.frameData.length);

                        // The native call returns the result object that then receives the frame
                        // bytes and dimensions before publishing.
                        FaceRecognitionItem fr = RunFROnImage(width, height, frameData);
                        framesProcessed++;
                        fr.frame = frameData;
                        fr.frameWidth = width;
                        fr.frameHeight = height;

                        publisher.updateState(fr);
                        if (continuous) {
                            return;
                        }
                    }
                });
            }

            // Blocks further frames and restarts the countdown, giving one processed frame per
            // timeBetweenFrames seconds.
            if (!continuous) {
                processing = false;
                timer.start();
            }
        }
    }

    /**
     * Implemented in the PvlJniLibs library, so these work only after start has loaded it.
     */
    public native boolean InitFR();
    public native boolean BuildFaceRegistry(int personId, String personImagesPath);
    public native FaceRecognitionItem RunFROnImage (int width, int height, byte[] data);

}
