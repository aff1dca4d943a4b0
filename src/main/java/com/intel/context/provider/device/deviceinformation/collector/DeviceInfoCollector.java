package com.intel.context.provider.device.deviceinformation.collector;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import com.intel.context.item.DeviceInformation;
import com.intel.context.item.deviceinformation.Device;
import com.intel.context.item.deviceinformation.Display;
import com.intel.context.item.deviceinformation.Hardware;
import com.intel.context.item.deviceinformation.NaturalOrientation;
import com.intel.context.item.deviceinformation.Software;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.util.ByteFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * BroadcastReceiver for storage change events. Collects device information and sends to the publisher.
 */
public class DeviceInfoCollector extends BroadcastReceiver {

	/** Tag for logging. */
	private static final String TAG = DeviceInfoCollector.class.getName();

	/** Context within which this class will operate. */
	private Context context;
	/** Publisher that will receive publications from this provider. */
	private IProviderPublisher publisher;

	/** Sensor type names. */
	private static final SparseArray<String> SENSOR_TYPE_NAMES = new SparseArray<String>();
	static {
		// Sensor types missing from this table are reported as "unknown".
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_MAGNETIC_FIELD, "Magnetic Field");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_ORIENTATION, "Orientation");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_GYROSCOPE, "Gyroscope");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_LIGHT, "Light");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_PRESSURE, "Pressure");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_TEMPERATURE, "Temperature");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_PROXIMITY, "Proximity");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_GRAVITY, "Gravity");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_LINEAR_ACCELERATION, "Linear Acceleration");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_ROTATION_VECTOR, "Rotation Vector");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_RELATIVE_HUMIDITY, "Relative Humidity");
		SENSOR_TYPE_NAMES.put(Sensor.TYPE_AMBIENT_TEMPERATURE, "Ambient Temperature");
	}

	/**
	 * Constructs a new collector. 
	 * 
	 * @param contextIn Context within which this class will operate.
	 * @param publisherIn Publisher that will receive publications from this provider.
	 */
	public DeviceInfoCollector(final Context contextIn, final IProviderPublisher publisherIn) {
		context = contextIn;
		publisher = publisherIn;
	}

	/**
	 * Collect device information and send to the publisher.
	 */
	public void publishDeviceInfo() {
		// With no publisher, nothing is collected or sent.
		if (publisher != null) {
			TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String product = android.os.Build.PRODUCT;
			String brand = android.os.Build.BRAND;
			Device device = new Device(manufacturer, model, product, brand);
			// This needs READ_PHONE_STATE, which the provider checks before publishing. The number
			// may be null or empty.
			device.setPhoneNumber(mTelephonyManager.getLine1Number());

			String cpuArchitecture = android.os.Build.CPU_ABI;
			String motherboard = android.os.Build.BOARD;

			boolean isStorageAvailable = isExternalStorageMounted();
			// This stays 0 when external storage is not mounted.
			double externalStorageSizeInMegaBytes = 0;
			if (isStorageAvailable) {
				externalStorageSizeInMegaBytes = getExternalStorageSizeInMegaBytes();
			}

			String hardwareName = android.os.Build.HARDWARE;

			double totalRamSizeInMegaBytes = getTotalRamSizeInMegaBytes();

			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			int horizontalResolutionInPixels = displayMetrics.widthPixels;
			int verticalResolutionInPixels = displayMetrics.heightPixels;
			// Pixels divided by dots per inch gives inches. For example, 1080 px / 400 xdpi = 2.7 in.
			double widthInches = horizontalResolutionInPixels / displayMetrics.xdpi;
			double heightInches = verticalResolutionInPixels / displayMetrics.ydpi;
			// 2.7 in and 4.8 in give sqrt(7.29 + 23.04) ≈ 5.507, which is formatted as "5.5".
			double diagonal = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
			// Locale.US keeps '.' as the decimal separator so that
			// Float.parseFloat below can read the value back
			String screenSize = String.format(Locale.US, "%.1f", diagonal); 

			Configuration configuration = context.getResources().getConfiguration();
			int displayOrientation = windowManager.getDefaultDisplay().getRotation();
			NaturalOrientation deviceNaturalOrientation = NaturalOrientation.PORTRAIT;
			// At rotation 0 or 180 the current orientation is the natural one, and at 90 or 270 it
			// is swapped. Landscape at 0/180 or portrait at 90/270 therefore means natural
			// landscape. Any other configuration stays PORTRAIT.
			if (    (displayOrientation == Surface.ROTATION_0 || displayOrientation == Surface.ROTATION_180)
					&& configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 	{
				deviceNaturalOrientation = NaturalOrientation.LANDSCAPE;
			} else if (    (displayOrientation == Surface.ROTATION_90 || displayOrientation == Surface.ROTATION_270)
					&& configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				deviceNaturalOrientation = NaturalOrientation.LANDSCAPE;
			}

			int pixelDensity = displayMetrics.densityDpi;
			// Argument order: vertical resolution comes second and horizontal resolution last.
			Display display = 
				new Display(deviceNaturalOrientation, verticalResolutionInPixels, pixelDensity, Float.parseFloat(screenSize), horizontalResolutionInPixels);

			Hardware hardware = new Hardware(externalStorageSizeInMegaBytes, cpuArchitecture, motherboard, isStorageAvailable, display);
			hardware.setHardwareName(hardwareName);
			hardware.setTotalRamSize(totalRamSizeInMegaBytes);

			String softwareName = "Android";
			String osVersion = android.os.Build.VERSION.RELEASE;
			Software software = new Software(softwareName, osVersion);

			DeviceInformation info = new DeviceInformation(device, hardware, software);

			// On emulator-like models no sensor list is set on the item.
			if (!Build.MODEL.contains("google_sdk") && !Build.MODEL.contains("Emulator") 
					&& !Build.MODEL.contains("Android SDK") && !Build.MODEL.contains("sdk")) {
				info.setSensorsInformation(collectSensors());
			}

			publisher.updateState(info);
		}
	}

	/**
	 * Collect sensor information.
	 * 
	 * @return list of discovered sensors.
	 */
	private List<com.intel.context.item.deviceinformation.Sensor> collectSensors() {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

		List<com.intel.context.item.deviceinformation.Sensor> sensorsList = 
			new ArrayList<com.intel.context.item.deviceinformation.Sensor>();

		// Every sensor reported gets one entry, and several sensors of the same type are all kept.
		for (Sensor sensor : sensors) {
			/*
			 * If the sensor mapping cannot be done here, set type to "unknown".
			 */
			String type = SENSOR_TYPE_NAMES.get(sensor.getType());
			if (type == null) {
				type = "unknown";
			}
			com.intel.context.item.deviceinformation.Sensor sensorToBeAdded = 
				new com.intel.context.item.deviceinformation.Sensor(type);

			sensorToBeAdded.setName(sensor.getName());
			sensorsList.add(sensorToBeAdded);

		}
		return sensorsList;
	}

	/**
	 * Total RAM size, as the activity manager reports it.
	 * 
	 * @return size in megabytes.
	 */
	private double getTotalRamSizeInMegaBytes() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return ByteFormatter.toMegabytes(memoryInfo.totalMem);
	}

	/**
	 * Helper method that checks SD Card availability.
	 * 
	 * @return true if and only if, SD card is available
	 */
	private static boolean isExternalStorageMounted() { 
		String state = Environment.getExternalStorageState(); 

		// Only MEDIA_MOUNTED counts. A read-only mount is reported as unavailable.
		if (state.equals(Environment.MEDIA_MOUNTED)) { 
			return true; 
		} 
		return false; 
	} 

	/**
	 * Calculates external storage total size.
	 * 
	 * @return The size of the SD card in megabytes.
	 */
	private double getExternalStorageSizeInMegaBytes() {
		float storageSizeInMegaBytes = 0;

		// The mount state is checked again because it can change between calls. If unmounted, this
		// returns 0.
		if (isExternalStorageMounted()) {
			String extStorageDirectory = Environment.getExternalStorageDirectory().getPath();
			StatFs stat = new StatFs(extStorageDirectory);
			long blockSize = stat.getBlockSize();
			// This is the total card capacity, computed in 64 bits from the long blockSize.
			long currentSize = blockSize * stat.getBlockCount();
			storageSizeInMegaBytes = ByteFormatter.toMegabytes(currentSize);
		}

		return storageSizeInMegaBytes;
	}

	/**
	 * Every media-scanner broadcast publishes a complete new item, not a partial update.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Storage may have changed, publish fresh device information
		publishDeviceInfo();
	}

}
