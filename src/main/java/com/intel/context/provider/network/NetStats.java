/*
 * Reads network counters and addresses with no instance state. getRxBytes() and getTxBytes() sum
 * one statistic file under /sys/class/net across every interface except lo, and getIpAddress()
 * returns the first non-loopback address found.
 */
package com.intel.context.provider.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public final class NetStats {
	private static final String TAG = "a";
	
	private NetStats(){
		
	}
	
	public static long getRxBytes(){
		return sumStatistic("rx_bytes");
	}
	
	public static long getTxBytes(){
		return sumStatistic("tx_bytes");
	}
	
	private static long sumStatistic(final String statistic){
		long sum = 0;
		
		final File devicesDir = new File("/sys/class/net/");
		// list() returns null when the directory cannot be read, which leaves the sum at 0.
		final String[] interfaces = devicesDir.list();
		
		if (interfaces != null && interfaces.length > 0){
			for (final String interfaceId : interfaces){
				if (interfaceId.equalsIgnoreCase("lo"))
					continue;
				
				sum += readLongFromFile("/sys/class/net/" + interfaceId + "/statistics/" + statistic);
			}
		}
		
		return sum;
	}
	
	/**
	 * Returns the number on the file's first line, or 0 when the file is missing, empty or not a
	 * number; errors are logged, not thrown.
	 */
	private static long readLongFromFile(final String path) { 
		BufferedReader reader = null;
		long value = 0;
		
		try { 
			File file = new File(path);
			
			if (file.exists()) {
			    reader = new BufferedReader(new FileReader(file)); 
			    
			    final String readLine = reader.readLine();
			    
				if (readLine != null && readLine.length() > 0){
					value = Long.valueOf(readLine);
				}
			}
		} catch (Exception e){
			Log.e(TAG, "readLongFromFile failed");
		} finally { 
			try { 
				if (null != reader) 
				    reader.close();
			} catch (IOException e) {
				Log.e(TAG, "readLongFromFile failed");
			}
		}
		
		return value; 
	}
	
	public static String getIpAddress() {
		try {
			final Enumeration<NetworkInterface> interfacesEnum = NetworkInterface.getNetworkInterfaces();
		    
			while (interfacesEnum.hasMoreElements()) {
		        final Enumeration<InetAddress> ipAddrsEnum = interfacesEnum.nextElement().getInetAddresses();
		        while (ipAddrsEnum.hasMoreElements()) {
		            final InetAddress inetAddress = ipAddrsEnum.nextElement();
		            
		            if (!inetAddress.isLoopbackAddress()) {
		                // The first match in enumeration order wins, IPv4 or IPv6; null is
		                // returned when there is none or on error.
		                return inetAddress.getHostAddress();
		            }
		        }
		    }
		} catch (Exception exception) {
			Log.e(TAG, "getIpAddress failed");
		}
		
		return null;
	}
}
