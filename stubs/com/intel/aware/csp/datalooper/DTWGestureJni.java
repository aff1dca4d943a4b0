// Stand-in for the native DTW gesture library libdtwgesturejni: enrols a user-defined gesture from
// three like samples, comparing them by dynamic time warping. Its thresholds come from the engine's
// model file GestureModel/dtwgs.conf in the model path given to AwareNative2.init (min_force, the
// least mean absolute sample value; max_distance, the largest DTW distance per sample point).
package com.intel.aware.csp.datalooper;

import android.util.Log;

import com.intel.aware.csp.jni.SensorHub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class DTWGestureJni {
    private static final int SAMPLES_TO_ENROLL = 3;

    private final List<short[]> samples = new ArrayList<short[]>();
    private double minForce = 100;
    private double maxDistance = 300;

    public void dtwInit() {
        samples.clear();
        if (SensorHub.getModelPath() == null) {
            return;
        }
        Properties conf = new Properties();
        File file = new File(SensorHub.getModelPath(), "GestureModel/dtwgs.conf");
        try (InputStream in = new FileInputStream(file)) {
            conf.load(in);
            minForce = Double.parseDouble(conf.getProperty("min_force", String.valueOf(minForce)));
            maxDistance = Double.parseDouble(conf.getProperty("max_distance", String.valueOf(maxDistance)));
        } catch (Exception e) {
            Log.w("DTWGestureJni", "no model " + file + ": " + e);
        }
    }

    public void dtwClean() {
        samples.clear();
    }

    /**
     * Takes one gesture sample. An empty sample is ignored (flag 0, count 0); the third accepted
     * sample gives the template (the first sample, 16-bit little endian) and starts over.
     */
    public DTWGSData dtwProcess(short[] sample, int length) {
        DTWGSData data = new DTWGSData();
        short[] s = Arrays.copyOf(sample, Math.max(0, Math.min(length, sample.length)));
        if (s.length == 0) {
            return data;
        }
        double force = 0;
        for (short v : s) {
            force += Math.abs(v);
        }
        if (force / s.length < minForce) {
            data.enroll_flag = 1;
        } else if (!samples.isEmpty() && distance(samples.get(0), s) > maxDistance) {
            data.enroll_flag = 2;
        } else {
            samples.add(s);
        }
        data.enroll_cnt = samples.size();
        if (data.enroll_cnt == SAMPLES_TO_ENROLL) {
            short[] template = samples.get(0);
            data.size = template.length * 2;
            data.buf = new byte[data.size];
            for (int i = 0; i < template.length; i++) {
                data.buf[2 * i] = (byte) template[i];
                data.buf[2 * i + 1] = (byte) (template[i] >> 8);
            }
            samples.clear();
        }
        return data;
    }

    /** DTW distance of a and b over absolute differences, per point of the warping path. */
    private static double distance(short[] a, short[] b) {
        double[][] d = new double[a.length + 1][b.length + 1];
        for (double[] row : d) {
            Arrays.fill(row, Double.MAX_VALUE);
        }
        d[0][0] = 0;
        for (int i = 1; i <= a.length; i++) {
            for (int j = 1; j <= b.length; j++) {
                d[i][j] = Math.abs(a[i - 1] - b[j - 1]) + Math.min(d[i - 1][j - 1], Math.min(d[i - 1][j], d[i][j - 1]));
            }
        }
        return d[a.length][b.length] / (a.length + b.length);
    }
}
