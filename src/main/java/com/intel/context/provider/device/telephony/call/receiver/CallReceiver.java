/*
 * Tracks whether a call is ringing across phone state broadcasts. RINGING counts a ring, records
 * the incoming number and publishes a RINGING Call. OFFHOOK clears the ringing flag. IDLE while
 * still ringing counts a miss and publishes a MISSED Call. Each published Call carries the
 * caller's number and, when the contacts hold it, the contact name.
 */
package com.intel.context.provider.device.telephony.call.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

import com.intel.context.item.Call;
import com.intel.context.item.call.NotificationType;
import com.intel.context.provider.ContentQuery;
import com.intel.context.provider.IProviderPublisher;

/**
 * Turns phone state broadcasts into Call items. A call that rings and goes back to idle without
 * being answered is a missed call.
 */
public final class CallReceiver extends BroadcastReceiver {

    private IProviderPublisher publisher;
    private ContentQuery contactQuery;
    /** Calls that rang, and calls missed, since the provider started. */
    private int ringQuantity = 0;
    private int missedQuantity = 0;
    /**
     * Set only from RINGING until the next OFFHOOK or IDLE, so an IDLE after an answered call
     * publishes nothing.
     */
    private boolean ringing = false;
    private String caller = null;

    public CallReceiver(IProviderPublisher publisher, ContentQuery contactQuery) {
        this.publisher = publisher;
        this.contactQuery = contactQuery;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            ringing = true;
            ringQuantity++;
            // The caller is never cleared, so it is reused until the next RINGING replaces it; it
            // is null when the broadcast carries no number.
            caller = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            publish(new Call(ringQuantity, NotificationType.RINGING));
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // answered
            ringing = false;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && ringing) {
            ringing = false;
            missedQuantity++;
            // Example: a third ring that is missed after two earlier misses gives Call(3, MISSED)
            // with missed quantity 3.
            Call call = new Call(ringQuantity, NotificationType.MISSED);
            call.setMissedQuantity(missedQuantity);
            publish(call);
        }
    }

    private void publish(Call call) {
        if (caller != null) {
            call.setCaller(caller);
            String name = findContactName(caller);
            if (name != null) {
                call.setContactName(name);
            }
        }
        publisher.updateState(call);
    }

    /**
     * @return The name of the contact with the given number, or null.
     */
    private String findContactName(String number) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            // Only the display name column is requested, so index 0 reads it and the first match
            // wins; a RuntimeException from the query yields null instead of failing the publish.
            cursor = contactQuery.query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no access to the contacts
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
