package com.intel.context.provider;

import android.os.Build;
import android.os.Bundle;

import com.google.gson.JsonParser;
import com.intel.aware.awareservice.client.AwareServiceLocator;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.context.option.Platforms;
import com.intel.context.option.ProcessingUnit;

/**
 * Allows to check which platform is currently running this framework.
 */
public final class PlatformUtil {

    // The platform is detected only once and then cached
    private static Platforms cachedPlatform = detectPlatform();

    /**
     * @return The platform on which this library is running
     */
    private static Platforms detectPlatform() {
        // The static initializer calls this while cachedPlatform is still null, so detection runs
        // once. Every later call returns the cached value.
        if (cachedPlatform != null) {
            return cachedPlatform;
        }

        Platforms platform = null;

        // The DataLooper service is checked first. Only when it is absent does the
        // AwareServiceClient service decide between NATIVE (absent) and PSH (present).
        if (DataLooper.getAwareService() == null) {
            if (AwareServiceLocator.getAwareService() == null) {
                // Native platform
                platform = Platforms.NATIVE;
            } else {
                // PSH platform
                platform = Platforms.PSH;
            }
        } else {

            // If getVersion throws, this initial value stays in place and does not start with
            // "ISH", so the platform falls to PSH.
            String contextHubVersion = "";
            try {
                contextHubVersion = DataLooper.getAwareService().getVersion();
            } catch (Exception e) {
                e.getMessage();
            }

            // A version beginning with "ISH" selects ISH. Any other version reported by a present
            // DataLooper service means PSH.
            if (contextHubVersion.startsWith("ISH")) {
                platform = Platforms.ISH;
            } else {
                platform = Platforms.PSH;
            }
        }

        cachedPlatform = platform;
        return cachedPlatform;
    }

    /**
     * Check whether the current platform supports options provided by parameter
     * 
     * @param options Options from provider or provider from item
     * @return boolean indicating whether it is supported or not
     */
    public static boolean isSupportedFromOptions(Bundle options) {
        // A null bundle, a missing "option" key or any parse failure ends in the catch below,
        // which answers for the DEFAULT processing unit instead.
        try {
            String source = options.getString("option");
            JsonParser parser = new JsonParser();
            String procUnit = parser.parse(source).getAsJsonObject().get("procUnit").getAsString();

            return isProcUnitSupported(procUnit);
        } catch (Exception exception) {
            exception.getMessage();
            // The name is lowercased here because isProcUnitSupported compares against lowercased
            // enum names.
            return isProcUnitSupported(ProcessingUnit.DEFAULT.toString().toLowerCase());
        }
    }

    /**
     * Checks if a certain processing unit is supported in the current platform
     * 
     * @param procUnitName name of the processing unit to check
     * @return true if the processing unit is supported in this platform, false otherwise
     */
    public static boolean isProcUnitSupported(String procUnitName) {
        boolean supported = false;

        // The comparison is case-sensitive against the lowercased HOST name. HOST is supported
        // everywhere, and on NATIVE or ISH every unit is supported. On PSH only "host" returns
        // true; "HOST" or any other unit returns false.
        if (procUnitName.equals(ProcessingUnit.HOST.toString().toLowerCase())
                || detectPlatform() == Platforms.NATIVE) {
            supported = true;

        } else if (detectPlatform() == Platforms.ISH) {
            supported = true;
        }

        return supported;
    }

    /**
     * Check whether the current platform has a x86 CPU.
     * 
     * @return true in case it is present, false otherwise.
     */
    public static boolean isX86Cpu() {
        // Only the exact ABI strings "x86" and "x86_64" count. Any other value, including other
        // x86 variants, returns false.
        if (Build.CPU_ABI.equals("x86") || Build.CPU_ABI.equals("x86_64")) {
            return true;
        } else {
            return false;
        }
    }
}
