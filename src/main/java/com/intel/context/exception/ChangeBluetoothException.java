package com.intel.context.exception;

/**
 * Exception raised when the Bluetooth state cannot be changed.
 */
public class ChangeBluetoothException extends Exception {

    public ChangeBluetoothException(String message) {
        super(message);
    }
}
