/*
 * Loads the JNI libraries this package needs, once per process, from the app's assets or from the
 * system library path. loadNativeModules handles the patch list first: a library found on
 * java.library.path is loaded in place, and only a missing one is copied out of assets. It then
 * copies and loads every entry of the main list unconditionally. Copies go from
 * assets/libs/<ABI>/<name> to <filesDir>/<name>.so, trying Build.CPU_ABI before CPU_ABI2. The
 * static flag, guarded by the synchronized entry method, makes later calls return true at once,
 * and any failure leaves it false so the next call repeats the work.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLoader {

    private static String TAG = "NativeLoader";
    /**
     * Always copied from assets and loaded after the patch list, in array order; the names carry
     * no .so suffix, which is added only to the destination file and load path.
     */
    private static final String LIB_FILES[] = { "libawarenativehelperjni",
            "libdtwgesturejni"
    };

    /**
     * Each entry is loaded from java.library.path when a matching .so exists there, otherwise from
     * the copied asset.
     */
    private static final String PATCH_LIB_FILES[] = { "libawareserviceclientjni"
    };

    /**
     * Set only after both lists load; read and written inside the class-locked loadNativeModules.
     */
    private static boolean sNativeModulesLoaded;

    private static boolean isTablet(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        double x = Math.pow(metrics.widthPixels / metrics.densityDpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.densityDpi, 2);
        double screenInches = Math.sqrt(x+y);
        // Tablet if screen at least 9" diagonal size.
        return (screenInches >= 9.0);
    }

    /**
     * Returns false when neither ABI asset directory lists any entry, or when any copy or load
     * throws; libraries loaded before the failure remain loaded in the process.
     */
    private static boolean copyLibraryFromAsset(Context context, String[] libLists)
    {
        AssetManager assetMgr = context.getAssets();

        try {

            // CPU_ABI is tried first and CPU_ABI2 only if the first directory is missing or empty;
            // for example, a device reporting x86 then armeabi-v7a uses assets/libs/x86 whenever
            // that directory lists anything.
            String assetPath = "libs" + File.separator + Build.CPU_ABI;
            if (!checkAssetDir(assetMgr, assetPath)) {
                assetPath = "libs" + File.separator + Build.CPU_ABI2;
                if (!checkAssetDir(assetMgr, assetPath)) {
                    return false;
                }
            }

            String nativePath = context.getFilesDir().getAbsolutePath();
            // Each library is copied and then loaded before the next one, so the array order is
            // the load order.
            for (String file : libLists) {
                copyFileFromAssets(assetMgr, assetPath + File.separator + file,
                    nativePath + File.separator + file + ".so");
                System.load(nativePath + File.separator + file + ".so");
            }
        }catch (Throwable e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns the path of the first directory on java.library.path that holds <name>.so, or null
     * when none does; the property is split on File.pathSeparator.
     */
    private static String findSystemLibPath(String fileName)
    {
        String javaPath = System.getProperty("java.library.path");
        String[] javaPaths = javaPath.split(File.pathSeparator);

        for (String path : javaPaths) {
            File libFile = new File(path, fileName + ".so");
            if (libFile.exists()){
                return libFile.getPath();
            }
        }

        return null;
    }

    /**
     * The asset ABI directory must exist even when every library is then found on the system path;
     * otherwise false is returned before any lookup.
     */
    private static boolean copyPatchLibraryFromAsset(Context context, String[] libLists)
    {
        AssetManager assetMgr = context.getAssets();

        try {

            String assetPath = "libs" + File.separator + Build.CPU_ABI;
            if (!checkAssetDir(assetMgr, assetPath)) {
                assetPath = "libs" + File.separator + Build.CPU_ABI2;
                if (!checkAssetDir(assetMgr, assetPath)) {
                    return false;
                }
            }

            String nativePath = context.getFilesDir().getAbsolutePath();

            for (String file : libLists) {
                // A system copy takes precedence, so the asset version is written out only when
                // the system path lacks the library.
                String libPath = findSystemLibPath(file);
                if(libPath != null)
                    System.load(libPath);
                else {
                    copyFileFromAssets(assetMgr, assetPath + File.separator + file,
                            nativePath + File.separator + file + ".so");
                    System.load(nativePath + File.separator + file + ".so");
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /*
     * Load native libraries
     */
    synchronized public static boolean loadNativeModules(Context context)
    {
        // After one full success, every later call returns true without touching any files.
        if(sNativeModulesLoaded) return true;

        context.getAssets();

        try {
            //when phone owns awarelib, then use phone's awarelib instead of patch-lib
            if (!copyPatchLibraryFromAsset(context, PATCH_LIB_FILES))
                return false;

            // Runs only after every patch library is loaded, so the patch list always loads ahead
            // of the main list.
            if (!copyLibraryFromAsset(context, LIB_FILES))
                return false;

            context.getFilesDir().getAbsolutePath();

            // The flag is set only here, so a false return or an exception leaves later calls to
            // redo both lists.
            sNativeModulesLoaded = true;
            return true;

        }catch (Throwable e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null or empty listing and an IOException are treated alike, all returning false.
     */
    private static boolean checkAssetDir(AssetManager assets, String assetDir)
    {
        try {
            String[] dirContentArray = assets.list(assetDir);
            if (dirContentArray == null || dirContentArray.length == 0) {
                return false;
            }
        } catch(IOException e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * copy source file from asset to destination file system
     *
     * @param assets
     * Asset Manager
     * @param srcPath
     * source path under asset, srcPath can not be empty, such as
     * foo.txt and bar/foo.txt are right, but "" is bad.
     * @param dstPath
     * destination path to PHONE file system
     */
    private static void copyFileFromAssets(AssetManager assets, String srcPath,
                                           String dstPath) throws Exception {

        InputStream is = null;
        OutputStream os = null;

        try {
            is = assets.open(srcPath);
            // FileOutputStream creates dstPath or truncates an existing file, so each load
            // rewrites the library from the asset.
            os = new FileOutputStream(dstPath);
            is = new BufferedInputStream(is);
            os = new BufferedOutputStream(os);

            // Copies in chunks of up to 1024 bytes until read returns -1, writing only the len
            // bytes actually read.
            byte[] bs = new byte[1024];
            int len = is.read(bs);
            while (len != -1) {
                os.write(bs, 0, len);
                len = is.read(bs);
            }

            // Closing the BufferedOutputStream flushes its buffer, so the last partial chunk
            // reaches the file before System.load reads it.
            is.close();
            os.close();

        }catch (Exception e){
            // IO failures are rethrown wrapped; the calling loader's catch turns them into a false
            // return.
            throw new Exception(e);
        }

        finally {

            // Each close is attempted on its own, so a failure closing the input still lets the
            // output close.
            if(is != null){
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(os != null){
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
