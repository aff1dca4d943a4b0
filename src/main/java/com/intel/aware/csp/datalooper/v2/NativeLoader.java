/*
 * Prepares the app's native code once per process. init picks an ABI asset folder and copies its
 * lib* entries into the app files directory with a .so suffix. It loads the platform client
 * library, then loads the engine libraries either from those copies (mode 0) or through
 * System.loadLibrary (mode 1). After that it copies the GestureModel assets, classifies the screen
 * as tablet or not, and initializes AwareNative2. The static loaded flag is set only after every
 * step succeeds, so later calls return true at once. A failed step returns false and leaves the
 * flag clear, so a later call starts over.
 */
package com.intel.aware.csp.datalooper.v2;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.intel.aware.csp.jni.AwareNative2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NativeLoader {

    private static boolean loaded = false;
    private static String TAG = "NativeLoader";

    /**
     * Names are stored without the .so suffix: loadLibs appends it, and loadPlatformLibs strips
     * the lib prefix instead.
     */
    private static final String[] nativeLibs = {
            "libawarenativehelperjni",
            "libdtwgesturejni",
            "libawarenative"
    };
    private static final String[] platformLibs = {
            "libawareserviceclientjni"
    };

    /**
     * Returns the first of libs/<CPU_ABI> and libs/<CPU_ABI2> that lists at least one asset, or
     * null when neither does. init treats null as failure.
     */
    private static String selectAbiDir(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            String dirName = "libs" + File.separator + Build.CPU_ABI;
            if (hasAssets(assetManager, dirName)) {
                return dirName;
            }
            dirName = "libs" + File.separator + Build.CPU_ABI2;
            if (hasAssets(assetManager, dirName)) {
                return dirName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Streams one asset to destPath in 1 KB chunks, overwriting any existing file. Failures are
     * rethrown wrapped in a plain Exception, and the finally block closes both streams again after
     * the normal closes.
     */
    private static void copyAsset(AssetManager assetManager, String srcPath, String destPath) throws Exception {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(srcPath);
            out = new FileOutputStream(destPath);

            in = new BufferedInputStream(in);
            out = new BufferedOutputStream(out);

            //copy the asset in chunks of the buffer size
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            in.close();
            out.close();

        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies only the top-level entries whose names start with lib and appends .so, so an asset
     * libfoo becomes <filesDir>/libfoo.so. Any failure prints the trace and returns false.
     */
    private static boolean copyLibDir(Context context, String sourceDir) {

        AssetManager assetManager = context.getAssets();
        try {
            String[] assetArray = assetManager.list(sourceDir);
            String targetDir = context.getFilesDir().getAbsolutePath();
            for (String asset : assetArray) {
                if (asset.startsWith("lib")) {
                    copyAsset(assetManager,
                            sourceDir + File.separator + asset,
                            targetDir + File.separator + asset + ".so");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Loads each name from the files directory with .so appended and stops at the first failure.
     * Libraries loaded before that failure stay loaded.
     */
    private static boolean loadLibs(Context context, final String[] libs) {

        try {
            String libPath = context.getFilesDir().getAbsolutePath();
            for (String libname : libs) {
                Log.i(TAG, "Loading " + libPath + File.separator + libname + ".so");
                System.load(libPath + File.separator + libname + ".so");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * For each name, uses the first java.library.path directory holding <name>.so. When none does,
     * it falls back to the copy in the files directory.
     */
    private static boolean loadLibsFromPath(Context context, final String[] libs) {

        try {
            String libPath = context.getFilesDir().getAbsolutePath();
            for (String libname : libs) {
                String fullPath = null;
                String path = System.getProperty("java.library.path");
                for (String dir : path.split(File.pathSeparator)) {
                    File file = new File(dir, libname + ".so");
                    if (file.exists()) {
                        fullPath = file.getPath();
                        break;
                    }
                }
                if (null == fullPath) {
                    Log.i(TAG, libname + " not exists");
                    Log.i(TAG, "Loading " + libPath + File.separator + libname + ".so");
                    System.load(libPath + File.separator + libname + ".so");
                } else {
                    Log.i(TAG, libname + " exists as " + fullPath);
                    Log.i(TAG, "Loading " + fullPath);
                    System.load(fullPath);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * System.loadLibrary expects the bare name, so a leading lib is removed: libawarenative
     * becomes awarenative, which the runtime maps back to libawarenative.so on its search path.
     */
    private static boolean loadPlatformLibs(final String[] libs) {

        try {
            for (String libname : libs) {
                Log.i(TAG, "Loading " + libname + ".so from platform");
                System.loadLibrary(libname.startsWith("lib") ? libname.substring(3) : libname);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * An IOException is treated like an empty listing, so an unreadable path counts as having no
     * assets.
     */
    private static boolean hasAssets(final AssetManager assets, final String path) {

        String list[] = null;
        try {
            list = assets.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null != list && 0 != list.length;
    }

    /**
     * Recursively mirrors an asset folder. A path that lists entries becomes a directory with each
     * child copied into it, and a path that lists nothing is copied as a single file.
     */
    private static void copyAssetDir(AssetManager assets, final String sourceDir, final String targetDir) throws Exception {

        try {
            String list[] = assets.list(sourceDir);
            if (list.length > 0) {
                // directory
                File file = new File(targetDir);
                file.mkdirs();
                for (String entry : list) {
                    copyAssetDir(assets, sourceDir + File.separator + entry, targetDir + File.separator + entry);
                }
            } else {
                // file
                copyAsset(assets, sourceDir, targetDir);
            }
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Synchronized together with the static loaded flag, so concurrent callers run the sequence
     * only once. A mode other than 0 or 1 returns false, but only after the libraries have been
     * copied and the platform library loaded.
     */
    public synchronized static boolean init(Context context, int mode) {

        if (loaded) {
            return true;
        }

        AssetManager assets = context.getAssets();

        try {

            String abiDir = selectAbiDir(context);
            if (null == abiDir) {
                return false;
            }

            if (!copyLibDir(context, abiDir)) {
                return false;
            }

            // The platform client library is loaded before the engine libraries in both modes.
            if (!loadLibsFromPath(context, platformLibs)) {
                return false;
            }

            if (0 == mode) {
                if (!loadLibs(context, nativeLibs)) {
                    return false;
                }
            } else if (1 == mode) {
                if (!loadPlatformLibs(nativeLibs)) {
                    return false;
                }
            } else {
                return false;
            }

            String path = context.getFilesDir().getAbsolutePath();
            // Only mode 0 passes the files directory to the engine, and mode 1 passes null.
            // GestureModel is copied into the files directory in both modes.
            String modelPath = (0 == mode) ? path : null;
            copyAssetDir(assets, "GestureModel", path + File.separator + "GestureModel");

            boolean isTablet = false;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Integer division truncates each side to whole inches first. Example: 1600x2560 px at
            // 320 dpi gives 5 and 8, so a diagonal of about 9.43 and isTablet true.
            int x = metrics.widthPixels/metrics.densityDpi;
            int y = metrics.heightPixels/metrics.densityDpi;
            double screenInches = Math.sqrt(x*x + y*y);
            isTablet = (screenInches >= 9.0);

            // The engine receives 1 for a tablet and 0 otherwise. Any nonzero result counts as
            // failure and leaves loaded false.
            int result = AwareNative2.init(isTablet ? 1 : 0, modelPath);
            if (0 != result) {
                //failed to initialize engine
                return false;
            }
            loaded = true;
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

}
