package com.intel.context.rules.action;

import android.content.Context;
import android.util.Log;

import com.intel.context.exception.ChangeBluetoothException;
import com.intel.context.rules.action.bluetooth.BluetoothAction;
import com.intel.context.rules.action.bluetooth.BluetoothSwitch;

/**
 * Turn ON/OFF Bluetooth of the device
 *
 */
public final class ChangeBluetooth implements IRuleAction {
    /**
     * App TAG.
     */
    private static final String TAG = ChangeRinger.class.getSimpleName();

    /**
     * Production mode
     */
    private static boolean mProductionMode = true;


    /**
     * Bluetooth adapter
     */
    private BluetoothSwitch mBluetoothAdapter = null;

    /**
     * Mode (
     * <code>True</code> is to active the bluetooth and
     * <code>False</code> is to deactivate)
     */
    private boolean mMode;

    /**
     * ChangeBluetooth constructor.
     * Modes can be:
     * <p>
     * <code>True</code> - Bluetooth is enabled
     * </p>
     * <p>
     * <code>False</code> - Bluetooth is not enabled
     * </p>
     *
     * @param mode Mode to set
     * @throws ChangeBluetoothException Bluetooth is not available on the device
     */
    public ChangeBluetooth(boolean mode) throws ChangeBluetoothException {
        // The mode is stored before the adapter is created, so it is set even if the constructor
        // then throws.
        this.mMode = mode;
        try {
            // Failures are logged and rethrown, so no instance exists without an adapter.
            // SecurityException is unchecked and propagates even though it is not declared.
            this.mBluetoothAdapter = new BluetoothAction(mProductionMode);
        } catch (ChangeBluetoothException e) {
            Log.e(TAG, "Bluetooth Adapter not available");
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, "Requires BLUETOOTH_ADMIN permissions in manifest");
            throw e;
        }
    }

    /**
     * Enable or disable Bluetooth depending on mode
     *
     * @param contexthub Context for performing the action
     */
    @Override
    public final void execute(final Context contexthub) {
        // enable() or disable() is only called when the current state differs from the requested
        // mode; otherwise nothing changes and the call is only logged.
        boolean active = this.mBluetoothAdapter.isEnabled();
        if (active != this.mMode) {
            if (active) {
                this.mBluetoothAdapter.disable();
            } else {
                this.mBluetoothAdapter.enable();
            }
        } else {
            if (!active) {
                Log.e(TAG, "Bluetooth already disabled");
            } else {
                Log.e(TAG, "Blootooth already enabled");
            }
        }
    }
}
