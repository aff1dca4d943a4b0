package com.intel.context.rules.action.bluetooth;

/**
 * Switches the Bluetooth adapter on and off.
 */
public interface BluetoothSwitch {

  boolean enable();

  boolean disable();

  boolean isEnabled();
}
