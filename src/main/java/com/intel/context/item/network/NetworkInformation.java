package com.intel.context.item.network;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * This class represents <strong>Network.networkInformation</strong> item.<br>
 * Use this class to get network information associated with item <strong>NetworkInformation item</strong>.<br>
 * <p>
 * In case of listener {@link com.intel.context.sense.item.DataValue.DataValueListener} is used,<br>
 * this item could be obtained through {@link com.intel.context.sense.item.DataValue.DataValueListener#onDataValue(int, DataValue)} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the measurement - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dv){
 *   Object obj = dv.getValue();
 *   if(obj instanceOf NetworkInformation){
 *     NetworkInformation item = (NetworkInformation)obj;
 *     ...
 *   }
 * }
 * }
 * </pre>
 * If measurement information is needed, the following lines demonstrate it:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dv){
 *   long ts = dv.getDataValueInfo().getTimestamp();
 *   ...
 * }
 * }
 * </pre>
 * In case of future {@link com.intel.context.sense.item.DataValue.DataValueFuture} is used,<br>
 * requester item {@link com.intel.context.sense.item.Request} also is used to manage the call.<br>
 * This item could be obtained through {@link com.intel.context.sense.item.Request#getDataValue()} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the measurement - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * DataValueFuture dvf = SenseDataFactory.getContextData(new NetworkNetworkInformationOptionBuilder(new Handler()));
 * dvf.addRequestListener(new RequestListener() {
 *   public void onDataValue(int sensitivityId, Request request) {
 *     NetworkInformation item = (NetworkInformation)request.getDataValue().getValue();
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
 * If measurement information is needed, the following lines demonstrate it:
 * <pre>
 * {@code
 *     ...
 *     int accuracy = request.getDataValue().getDataValueInfo().getAccuracy();
 *     ...
 * }
 * </pre>
 */
public class NetworkInformation {

	/**
     * Security Level of the associated WiFi.
     */
    @SerializedName("securityType")
	private WifiSecurityType mSecurityType;
	
	/**
     * SSID of the associated WiFi.
     */
    @SerializedName("ssid")
    private String mSsid;

    /**
     * Signal strength of the associated WiFi.
     */
    @SerializedName("signalStrength")
    private WifiSignalStrength mSignalStrength;

    /**
     * {@hide}<br>
     * Creates an instance of a {@link NetworkInformation} object.
     */
    public NetworkInformation() {
    }

	/**
     * {@hide}<br>
     * Sets the WIFI SSID
     * The user can not use this method.
     * @param ssid the SSID of the connected WiFi.
     */
	public final void setSsid(String ssid){
		// Null is accepted and makes getSsid throw. An empty SSID is stored and returned as is.
		this.mSsid = ssid;
	}
	
	/**
     * {@hide}<br>
     * Sets the WIFI security type
     * The user can not use this method.
     * @see {@link NetworkInformation#mSecurityType}
     * @param securityType the security type used by the connected WiFi.
     */
	public final void setSecurityType(WifiSecurityType securityType){
		// Passing null returns the item to the unavailable state for getSecurityType.
		this.mSecurityType = securityType;
	}
	
	/**
     * {@hide}<br>
     * Sets the WIFI signal strength
     * The user can not use this method.
     * @see {@link NetworkInformation#mSignalStrength}
     * @param signalStrength the signal strength of the WiFi.
     */
	public final void setSignalStrength(WifiSignalStrength signalStrength){
		// Passing null returns the item to the unavailable state for getSignalStrength.
		this.mSignalStrength = signalStrength;
	}
	
	/**
     * Gets the SSID of the connected WIFI.
     * @return <b>SSID</b> of the connected WIFI
     * @throws NoSuchElementException - if no value is present
     */
	public final String getSsid(){
		// All three fields start null, so each getter throws until its own setter has stored a
		// value. A partly filled item lets some getters succeed while others throw.
		if (mSsid == null)
			throw new NoSuchElementException("ssid Unavailable");
		return mSsid;
	}
	
	/**
     * Gets the security type of the connected WIFI.
     * @return <b>Security Type</b> type of the connected WIFI (possible:{@link WifiSecurityType})
     * @throws NoSuchElementException - if no value is present
     * @see {@link NetworkInformation#mSecurityType}
     * @see {@link com.intel.context.item.network.WifiSecurityType}
     */
	public final WifiSecurityType getSecurityType(){
		// Absence is an exception, never a null return.
		if (mSecurityType == null)
			throw new NoSuchElementException("securityType Unavailable");
		return mSecurityType;
	}
	
	/**
     * Gets the signal strength of the connected WIFI.
     * @return <b>Signal Strength</b> quality of the connected WIFI (possible:{@link WifiSignalStrength})
     * @throws NoSuchElementException - if no value is present
     * @see {@link NetworkInformation#mSignalStrength}
     * @see {@link com.intel.context.item.network.WifiSignalStrength}
     */
	public final WifiSignalStrength getSignalStrength(){
		// Absence is an exception, never a null return.
		if (mSignalStrength == null)
			throw new NoSuchElementException("signalStrength Unavailable");
		return mSignalStrength;
	}
}
