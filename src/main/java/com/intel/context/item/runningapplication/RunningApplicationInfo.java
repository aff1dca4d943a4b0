package com.intel.context.item.runningapplication;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents <strong>RunningApplication.runningApplicationInfo</strong> item.<br>
 * Use this class to get or set running application information associated with item <strong>RunningApplicationInfo item</strong>.<br>
 * <p>
 * In case of listener {@link com.intel.context.sense.item.DataValue.DataValueListener} is used,<br>
 * requested <strong>RunningApplicationInfo</strong> item could be obtained through {@link com.intel.context.sense.item.DataValue.DataValueListener#onDataValue(int, DataValue)} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the data value - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dataValue){
 *   Object obj = dataValue.getValue();
 *   if(obj instanceOf RunningApplicationInfo){
 *     RunningApplicationInfo item = (RunningApplicationInfo)obj;
 *     ...
 *   }
 * }
 * }
 * </pre>
 * If data value information is needed, the following lines demonstrate it:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dataValue){
 *   long timeStamp = dataValue.getDataValueInfo().getTimestamp();
 *   ...
 * }
 * }
 * </pre>
 * In case of future {@link com.intel.context.sense.item.DataValue.DataValueFuture} is used,<br>
 * requester item {@link com.intel.context.sense.item.Request} also is used to manage the call.<br>
 * Requested <strong>RunningApplicationInfo</strong> item could be obtained through {@link com.intel.context.sense.item.Request#getDataValue()} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the data value - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * DataValueFuture dvf = SenseDataFactory.getContextData(new RunningApplicationRunningApplicationInfoOptionBuilder(new Handler()));
 * dvf.addRequestListener(new RequestListener() {
 *   public void onDataValue(int sensitivityId, Request request) {
 *     RunningApplicationInfo item = (RunningApplicationInfo)request.getDataValue().getValue();
 *     int accuracy = request.getDataValue().getDataValueInfo().getAccuracy();
 *     ...
 *  }
 *  public void onNoData(Request request) {
 *    ...
 *  }
 *  public void onStop(Request request) {
 *    ...
 *  }
 * });
 * ...
 * }
 * </pre>
 * If data value information is needed, the following lines demonstrate it:
 * <pre>
 * {@code
 *     ...
 *     int accuracy = request.getDataValue().getDataValueInfo().getAccuracy();
 *     ...
 * }
 * </pre>
 */
public class RunningApplicationInfo {

    /**
     * Name of the application.
     */
    @SerializedName("appName")
    private String mAppName;

    /**
     * Class name of the application.
     */
    @SerializedName("className")
    private String mClassName;

    /**
     * Package name of the application.
     */
    @SerializedName("packageName")
    private String mPackageName;

    /**
     *  {@hide}<br>
     * Creates an instance of a {@link RunningApplicationInfo} object.
     * Obtains the application name, obligatory to generate RunningApplicationInfo Object
     * @param appName Application Name
     * @param className Application Class Name
     * @param packageName Application Package Name
     */
    public RunningApplicationInfo(String appName, String className, String packageName) {
        // The setters run in this order, and the first null argument aborts construction. So app
        // name is checked before class name, and class name before package name.
        setApplicationName(appName);
        setClassName(className);
        setPackageName(packageName);
    }

    /**
     * Obtains the application name
     * @return Name of application.
     */
    public final String getApplicationName() {
        // Never null for objects built through the constructor, because the setter rejects null.
        // It reads the field serialized under "appName".
        return mAppName;
    }

    /**
     * Obtains the application class name
     * @return Class Name of application.
     */
    public final String getClassName() {
        // Never null for objects built through the constructor.
        return mClassName;
    }

    /**
     * Obtains the application package name
     * @return Package Name of application.
     */
    public final String getPackageName() { return mPackageName; }

    /**
     *  {@hide}<br>
     * Sets This method must not be used.
     * @param appName the name of application
     */
    public final void setApplicationName(String appName) {
        // Only null is rejected. An empty name is stored.
        if (appName == null){
            throw new IllegalArgumentException("RunningApplicationInfo 'appName' parameter can not be null");
        }
        this.mAppName = appName;
    }

    /**
     *  {@hide}<br>
     * Sets This method must not be used.
     * @param className the class name of application
     */
    public final void setClassName(String className) {
        // Only null is rejected. A later call can replace the class name but never clear it.
        if( className == null){
            throw new IllegalArgumentException("RunningApplicationInfo 'className' parameter can not be null");
        }
        this.mClassName = className;
    }

    /**
     *  {@hide}<br>
     * Sets This method must not be used.
     * @param packageName the package name of application
     */
    public final void setPackageName(String packageName){
        // Only null is rejected. A later call can replace the package name but never clear it.
        if( packageName == null){
            throw new IllegalArgumentException("RunningApplicationInfo 'packageName' parameter can not be null");
        }
        this.mPackageName = packageName;
    }
}
