/*
 * Handles the broadcast reporting whether an SMS was sent. For the SMS_SENT action it logs a
 * message for each failure kind and then unregisters itself from the context given at
 * construction. A broadcast with any other action is ignored and leaves the receiver registered.
 */
package com.intel.context.rules.action.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * Receives SMS sent notification broadcasts.
 */
public class SmsSentReceiver extends BroadcastReceiver {

  /**
   * Sentinel for a result not yet read; the first broadcast replaces it.
   */
  private int defaultCode = -99;

  private int resultCode = defaultCode;
  private Context context = null;
  private final String tag = SmsSentReceiver.class.getSimpleName();

  /**
   * Constructor Sms SentReceiver.
   *
   * @param iApp context.
   */
  public SmsSentReceiver(final Context iApp) {
    context = iApp;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {

    if (resultCode == defaultCode) {
      resultCode = this.getResultCode();
    }
    if (intent.getAction().equals("SMS_SENT")) {

      switch (resultCode) {
        case Activity.RESULT_OK:
          // Sent, nothing to report
          break;
        // Where default sits in a Java switch does not matter, so codes that match the named
        // SmsManager errors still reach their own cases.
        default:
          Log.e(tag, "Generic failure");
          break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          Log.e(tag, "No service");
          break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
          Log.e(tag, "Null PDU");
          break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
          Log.e(tag, "Radio off");
          break;
      }

      // Unregistering happens only inside the SMS_SENT branch, so the receiver stays registered
      // until a matching broadcast arrives.
      this.context.unregisterReceiver(this);
    }
  }
}
