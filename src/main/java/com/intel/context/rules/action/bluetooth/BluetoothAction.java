/*
 * Lets rules switch the device's default Bluetooth adapter on or off and read its state. The
 * adapter is looked up only when the constructor gets true, and each method returns false while it
 * stays null.
 */
package com.intel.context.rules.action.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.intel.context.exception.ChangeBluetoothException;

/**
 * This class contains the implementation of enabling and disabling Bluetooth feature from rules
 * framework.
 */
public class BluetoothAction implements BluetoothSwitch {
  private static final String TAG = BluetoothAction.class.getSimpleName();
  private BluetoothAdapter btAdapter;

  /**
   * Constructor.
   */
  public BluetoothAction(final boolean enabled) throws ChangeBluetoothException {
    if (enabled) {
      btAdapter = BluetoothAdapter.getDefaultAdapter();
      // With true, a device that has no default adapter fails construction rather than yielding an
      // object that does nothing.
      if (btAdapter == null) {
        throw new ChangeBluetoothException("Bluetooth adapter is not available");
      }
    }
  }

  @Override
  public final boolean enable() {
    if (btAdapter == null) {
      return false;
    }
    return btAdapter.enable();
  }

  @Override
  public final boolean disable() {
    if (btAdapter == null) {
      return false;
    }
    return btAdapter.disable();
  }

  @Override
  public final boolean isEnabled() {
    if (btAdapter == null) {
      return false;
    }
    return btAdapter.isEnabled();
  }
}
