package com.intel.context.rules.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.intel.context.rules.action.sms.SmsResultReceiver;
import com.intel.context.rules.action.sms.SmsSentReceiver;

import java.util.ArrayList;

/**
 * Send an SMS message to a specific phone number
 * 
 */
public final class SendMessage implements IRuleAction {
    /**
     * Action strings for the sent and delivered broadcasts; they must match the IntentFilters
     * registered in execute().
     */
    public final static String SENT = "SMS_SENT";
    public final static String DELIVERED = "SMS_DELIVERED";

    /**
     * Phone number to send the message.
     */
    private String mPhone;
    private String mMessage;

    /**
     * Constructor of a SendMessage object
     * 
     * @param phone
     *            Phone number to send the message
     * @param message
     *            Message to send
     */
    public SendMessage(String phone, String message) {
        this.mPhone = phone;
        this.mMessage = message;
    }

    /**
     * Send the message
     * 
     * @param contexthub
     *            Context for performing the action
     */
    @Override
    public final void execute(final Context contexthub) {
        // Request code 0 with a fixed action yields the same PendingIntent on every call. Its
        // broadcast reaches the receivers registered below.
        PendingIntent sentPI = PendingIntent.getBroadcast(contexthub, 0, new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(contexthub, 0, new Intent(DELIVERED), 0);

        // ---when the SMS has been sent---
        contexthub.registerReceiver(new SmsSentReceiver(contexthub), new IntentFilter(SENT));

        // ---when the SMS has been delivered---
        contexthub.registerReceiver(new SmsResultReceiver(contexthub), new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();

        // The text is split into parts that each fit one SMS, and the parts are sent as a single
        // multipart message.
        final ArrayList<String> parts = sms.divideMessage(this.mMessage);

        // Create a new ArrayList of type PendingIntent:
        final ArrayList<PendingIntent> listPiSent = new ArrayList<PendingIntent>();
        listPiSent.add(sentPI);

        final ArrayList<PendingIntent> listPiDelivered = new ArrayList<PendingIntent>();
        listPiDelivered.add(deliveredPI);

        // A null service-center address uses the device's default SMSC.
        sms.sendMultipartTextMessage(this.mPhone, null, parts, listPiSent, listPiDelivered);
    }

}
