/*
 * Handles an SMS delivery report broadcast: it logs any result code other than RESULT_OK and then
 * unregisters itself from the context given at construction, so this instance hears no further
 * reports.
 */
package com.intel.context.rules.action.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives SMS result notification broadcasts.
 */
public class SmsResultReceiver extends BroadcastReceiver {

  /**
   * Sentinel meaning no result code has been read yet.
   */
  private final int defaultCode = -99;

  private int resultCode = defaultCode;
  private Context context = null;
  private final String tag = SmsResultReceiver.class.getSimpleName();

  /**
   * Constructor.
   *
   * @param pContext context.
   */
  public SmsResultReceiver(final Context pContext) {
    super();
    this.context = pContext;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    // The code is read only on the first call; any later call reuses the stored value.
    if (resultCode == defaultCode) {
      resultCode = this.getResultCode();
    }
    switch (resultCode) {
      case Activity.RESULT_OK:
        // Delivered, nothing to report
        break;
      case Activity.RESULT_CANCELED:
        Log.e(tag, "SMS not delivered");
        break;
      default:
        Log.e(tag, "Generic failure");
        break;
    }
    // Uses the constructor's context rather than the one passed in, so the receiver must have been
    // registered on that same context.
    this.context.unregisterReceiver(this);
  }
}
