package com.intel.context.provider.device.telephony.contacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.intel.context.util.ValueChecks;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ContentQuery;
import com.intel.context.provider.device.telephony.contacts.receiver.ContactsReceiver;
import com.intel.util.Utils;

/**
 * Contact provider implementation.
 */
public class ContactsProvider implements IStateProvider {
    /**
     * The class logTag used for log messages.
     */
    private static final String             logTag             = "a";
    /**
     * The minimum time (in milliseconds) after that a new contact update is
     * performed.
     */
    private static long                     monitorInterval    = (6 * 60 * 60 * 1000);
    /**
     * Flag to check if the contacts were changed and an update should be
     * performed.
     */
    public static boolean                   needsUpdate        = true;
    /**
     * Current harvesting mode information. By default, it is "FULL_DETAILS".
     * It can be changed by the "HARVESTING_MODE" entry of the provider
     * settings.
     */
    public static String                    harvestingMode     = "FULL_DETAILS";
    /**
     * The application context.
     */
    private Context                         context;
    /**
     * The contacts observer which is used to set the needsUpdate flag to
     * <code>true</code> if a contacts database change is detected.
     */
    private ContactsObserver                observer;
    /**
     * The contacts receiver to get information about contacts.
     */
    private ContactsReceiver                receiver;
    /**
     * The Alarm Manager instance.
     */
    private AlarmManager                    alarmManager;
    /**
     * The pending intent to send the regular contacts update requests.
     */
    private PendingIntent                   pendingIntent;

    /**
     * @see IStateProvider#start(Context, IProviderPublisher, Bundle)
     */
    @Override
    public final void start(Context context,
                            IProviderPublisher stateManagerPublisher,
                            Bundle settings ) throws ContextProviderException {
        // set the context.
        this.context = context;
        // check the permission.
        Utils.checkPermission(this.context,
                                "android.permission.READ_CONTACTS");
        // create the contacts observer and register its listener.
        // this observer will be registered to listen contacts database
        // updates.
        observer = new ContactsObserver();
        // register the contacts observer.
        context.getContentResolver ().registerContentObserver (
                                                               ContactsContract.Contacts.CONTENT_URI,
                                                               true, observer );
        /*
         * Mark that the contacts are not yet harvested from device.
         * The harvesting will be done in onReceive of ContactsReceiver.
         */
        needsUpdate = true;

        /*
         * Check the parameters. The important parameter here is the value of
         * monitor interval (time between two contacts update operations). The
         * value of this parameter determines how often new contacts are
         * harvested from device.
         */
        if ( settings != null ) {
            // Types are checked before reading because Bundle.getLong and getString fall back to
            // the default on a type mismatch instead of failing. A wrong type must raise
            // ContextProviderException rather than silently keep the old value. monitorInterval is
            // static, so an interval set by an earlier start stays in force when a later start
            // omits the key.
            if ( !ValueChecks.isMissingOrOfType ( settings, Long.class,
                                                  "MONITOR_INTERVAL" ) ||
                 !ValueChecks.isMissingOrOfType ( settings, String.class,
                                                  "HARVESTING_MODE" ) ) {
                Log.e ( logTag, "Settings has an invalid type" );
                context.getContentResolver ().unregisterContentObserver ( observer );
                throw new ContextProviderException ( "Settings has an invalid type" );
            }

            // Set the monitor interval, keeping the current one if it is not given.
            monitorInterval = settings.getLong ( "MONITOR_INTERVAL", monitorInterval );

            // harvestingMode is static and read by ContactsReceiver on every harvest. A mode set
            // by an earlier start stays in force when a later start omits the key.
            if ( settings.containsKey ( "HARVESTING_MODE" ) ) {
                if ( !ValueChecks
                        .containsIgnoreCase (
                                              settings
                                                      .getString ( "HARVESTING_MODE" ),
                                              new String[] { "LOW_DETAILS",
                                                            "MEDIUM_DETAILS",
                                                            "HIGH_DETAILS",
                                                            "FULL_DETAILS" } ) ) {
                    Log.e ( logTag,
                            "Harvesting mode has an invalid value" );
                    context.getContentResolver ().unregisterContentObserver ( observer );
                    throw new ContextProviderException ( "Harvesting mode has an invalid value" );
                }

                // Set the harvesting mode.
                harvestingMode = settings.getString ( "HARVESTING_MODE" );
            }
        }

        // the content query instance.
        ContentQuery contentQuery = new ContentQuery ( this.context );
        // create the contacts receiver instance and register its listener.
        receiver = new ContactsReceiver ( stateManagerPublisher, contentQuery );
        // This action must stay identical to the one set on alarmIntent, or the alarm broadcasts
        // never reach the receiver.
        IntentFilter intentFilter = new IntentFilter (
                                                       "com.intel.context.provider.device.telephony.contacts.ContactsProvider" );
        // The receiver is registered before the alarm is set because the alarm's first trigger
        // time is now, so the first broadcast can arrive immediately.
        this.context.registerReceiver ( receiver, intentFilter );

        // With the default interval of 6 * 60 * 60 * 1000 = 21,600,000 ms, a harvest is requested
        // every six hours, first at start time. RTC_WAKEUP wakes the device for each one.
        alarmManager = (AlarmManager) this.context
                .getSystemService ( Context.ALARM_SERVICE );
        // create the pending intent and set the intent filter as its action
        // name to send contacts update requests on defined periods.
        Intent alarmIntent = new Intent ();
        alarmIntent
                .setAction ( "com.intel.context.provider.device.telephony.contacts.ContactsProvider" );
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with this action and request code
        // 0 and creates a new one. This keeps the instance that stop() later cancels.
        pendingIntent = PendingIntent.getBroadcast ( this.context, 0,
                                                     alarmIntent,
                                                     PendingIntent.FLAG_CANCEL_CURRENT );
        // register the alarm manager. it will send the corresponding intent
        // which is specified in the pending intent after each
        // monitorInterval(defined by ContactsProvider.monitorInterval).
        alarmManager.setRepeating ( AlarmManager.RTC_WAKEUP,
                                    System.currentTimeMillis (),
                                    monitorInterval, pendingIntent );
    }

    /**
     * @see IStateProvider#stop()
     */
    @Override
    public final void stop() {
        // stop the alarm manager.
        alarmManager.cancel ( pendingIntent );

        // unregisters the receiver.
        context.unregisterReceiver ( receiver );
        // A later start creates a new receiver, whose lastHash starts again at 0, so its first
        // harvest is published.
        receiver = null;

        // stops the contacts observer.
        context.getContentResolver ().unregisterContentObserver ( observer );
        observer = null;

        // release memory.
        alarmManager = null;
    }

    /**
     * A content observer to check if contacts are changed.
     */
    public final class ContactsObserver extends ContentObserver {
        /**
         * The default constructor.
         */
        public ContactsObserver() {
            // No Handler is given, so onChange is called directly instead of being posted to a
            // Looper thread.
            super ( null );
        }

        /**
         * @see ContentObserver#onChange(boolean)
         */
        @Override
        public synchronized final void onChange(final boolean selfChange) {
            // Only the flag is set here. The contacts are reharvested on the next alarm broadcast,
            // not at the moment of the change.
            super.onChange ( selfChange );
            // notify the contacts provider that contacts are changed and
            // should be updated.
            ContactsProvider.needsUpdate = true;
        }
    }
}
