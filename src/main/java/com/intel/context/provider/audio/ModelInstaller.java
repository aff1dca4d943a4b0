/*
 * Copies the audio model files from the app's assets into its private files directory once per
 * model version and records where they went. checkAndInstall() compares the base path and version
 * stored in the IXR_MODEL_FILES preferences with modelVersion. On a match it only sets the static
 * path and installed flag; otherwise it starts ModelInstallThread. The thread copies each asset
 * directory recursively through installDirectory(). Only if every copy succeeds does it save the
 * path and version and then set the static path and the installed flag that the audio provider
 * polls.
 */
package com.intel.context.provider.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class ModelInstaller {	
	/**
	 * checkAndInstall() treats any stored version other than this one as not installed and copies
	 * the files again.
	 */
	private static int modelVersion = 3;
	private static String modelDirName = "Audio_Models";

	final class ModelInstallThread extends Thread {
		private String[] dirNames;
		private Context context;
		
		public ModelInstallThread(Context context, String[] dirNames) {
			super();
			this.dirNames = dirNames;
			this.context = context;
		}
		
		@Override
		public void run()
		{
			String path = context.getFilesDir().toString();
			boolean result = true;
			
			for (String dirName : dirNames) {
				String newPath = path + File.separator + dirName;
				// Stops at the first directory that fails, so preferences are not written and
				// installed stays false.
				if( !installDirectory(context, dirName, newPath)) {
					result = false;
					break;
				}
			}
			
			if(result) {
				SharedPreferences sPref = context.getSharedPreferences("IXR_MODEL_FILES", context.MODE_PRIVATE );
				SharedPreferences.Editor e = sPref.edit();
				e.putString("ModelBasePath", path);
				e.putInt("ModelVersion", modelVersion);
				e.commit();
				setModelPath( path );
				// Set last: the provider's timer reads the path as soon as this is true.
				setInstalled(true);
			}
		}

	}

	/**
	 * Static, shared between the install thread and the provider's timer callback.
	 */
	private static boolean installed = false;
	
	private static String basePath;
	
	public static boolean isInstalled() {
		return installed;
	}
	
	public static void setInstalled(Boolean value) {
		installed = value;
	}
	
	public static String getModelPath(Context context) {
		if(basePath == null) {
			SharedPreferences sPref = context.getSharedPreferences("IXR_MODEL_FILES", context.MODE_PRIVATE );
			basePath = sPref.getString("ModelBasePath", null);
		}
		// Returns the base path with Audio_Models and a trailing separator, e.g. <files
		// dir>/Audio_Models/.
		return basePath +File.separator+modelDirName+File.separator;
	}
	
	public static void setModelPath(String path) {
		basePath = path;
	}
	
	public final void checkAndInstall(Context context)
	{
		boolean installedAlready = false;
		SharedPreferences sPref = context.getSharedPreferences("IXR_MODEL_FILES", context.MODE_PRIVATE );
		String value = sPref.getString("ModelBasePath", null);

		int currentVersion = sPref.getInt("ModelVersion", 0);

		if( value != null && currentVersion == modelVersion ) {
			setModelPath(value);
			installedAlready = true;
		}
		
		if( installedAlready ) {
			Log.e( TAG, "Already Installed" );
			installed = true;
		} else {
			String[] dirNames = { modelDirName };
			new ModelInstallThread( context, dirNames).start();
		}
	}
	
	private static final String TAG = "com.intel.context.provider.audio.d";
	
	public static boolean installDirectory( Context c, String assetDir, String path ) {
		File dest = new File(path);

		if (!dest.exists()) {
			dest.mkdirs();
		}
		
		AssetManager manager = c.getResources().getAssets();

		List<String> files = null;
		try {
			files = Arrays.asList( manager.list( assetDir ) );
		} catch (Exception e) {
			Log.e(TAG, "installDirectory failed.");
			return false;
		}
		
		for (String fileName : files)
		{
			final String newFileName = assetDir + File.separator + fileName;
			final String filePath = path + File.separator + fileName;
			
			// An asset path that lists at least one child counts as a directory and is copied
			// recursively into a matching subdirectory.
			if (isAssetDirectory(manager, newFileName)) {
				if( !installDirectory(c, newFileName, filePath) ) {
					return false;
				}
			} else {
				OutputStream output = null;
				InputStream input = null;
				try
				{
					output = new FileOutputStream(filePath);
					input = manager.open(assetDir + File.separator + fileName);
					copyStream(input, output);
					output.flush();
					output.close();
					input.close();
				} catch (Exception e) {
					// Both streams are closed before returning false; a partly written file is
					// left in place.
					try { if (output != null) output.close(); } catch (IOException ignored) {}
					try { if (input != null) input.close(); } catch (IOException ignored) {}
					Log.e(TAG, "installDirectory failed");
					return false;
				}
			}
		}

		return true;
	}
	
	private static boolean isAssetDirectory( AssetManager manager, String path ) {
		try {
			if( manager.list( path ).length > 0 )
				return true;
		} catch(IOException e) {
			Log.e(TAG, "isAssetDir failed");
			return false;
		}

		return false;
	}

	private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
}
