/*
 * Drives Rule end to end on a Robolectric device. States are pushed into Sensing, idle lets the
 * active rule react, and the effects are read back from Wi-Fi, Bluetooth, audio, system settings,
 * started activities and the shadow SmsManager. Other tests check that activating a rule starts
 * the battery provider, which keeps running until the last rule over it is deactivated. Further
 * checks cover AND and OR counting as operators only outside quotes, malformed conditions failing
 * with exact messages, and double activation or an unknown state being refused. RuleManagerTest
 * reuses prepareDevice and TARGET_PACKAGE.
 */
package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.intel.context.core.LocalService;
import com.intel.context.item.Battery;
import com.intel.context.item.Call;
import com.intel.context.item.ContextType;
import com.intel.context.item.Network;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.item.call.NotificationType;
import com.intel.context.item.network.NetworkType;
import com.intel.context.rules.action.ChangeBluetooth;
import com.intel.context.rules.action.ChangeDisplayBrightness;
import com.intel.context.rules.action.ChangeRinger;
import com.intel.context.rules.action.ChangeSpeakerAction;
import com.intel.context.rules.action.ChangeWifi;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.action.LaunchApplication;
import com.intel.context.rules.action.SendMessage;
import com.intel.context.rules.action.display.DisplayBrightness;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * An active rule runs its actions when the states make its condition true and its other actions
 * when they make it false; a malformed condition is rejected.
 */
public class RuleTest extends SensingTestBase {

    /**
     * The package that receives the launcher activity and that LaunchApplication is asked to
     * start.
     */
    static final String TARGET_PACKAGE = "com.example.target";

    private Rule rule;

    /** Gives the device SMS and an installed application with a launcher activity. */
    static void prepareDevice(Context app) {
        // Robolectric has no SMS service: SmsManager.divideMessage asks it for the subscription.
        try {
            Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
            // The proxy answers every method without a real service: asBinder gives a new Binder,
            // int methods return 1, boolean methods return false, and all others return null.
            Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] {sms},
                    (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                            : method.getReturnType() == int.class ? (Object) 1
                            : method.getReturnType() == boolean.class ? (Object) false : null);
            // The interface is only known by reflection, so raw casts are needed to register the
            // proxy under "isms".
            ShadowServiceManager.addBinderService("isms", (Class) sms, (IInterface) service);
        } catch (ClassNotFoundException e) {
            // Without the ISms class the SMS assertions could not pass, so setup fails at once.
            throw new AssertionError(e);
        }
        ComponentName main = new ComponentName(TARGET_PACKAGE, TARGET_PACKAGE + ".Main");
        // Registers an activity of TARGET_PACKAGE with the package manager so the package looks
        // installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // MAIN with CATEGORY_LAUNCHER marks that activity as the package's launcher entry.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        } catch (Exception e) {
            // addIntentFilterForActivity declares a checked exception, so it is rethrown as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Replaces the battery with a discharging, unplugged one at the given level, then replaces the
     * network type. idle runs before returning, so callers can assert the rule's effects at once.
     */
    static void setStates(Sensing sensing, int batteryLevel, NetworkType networkType) {
        sensing.setItem(new Battery(batteryLevel, true, BatteryStatus.DISCHARGING, false), null);
        Network network = new Network();
        network.setNetworkType(networkType);
        sensing.setItem(network, null);
        idle();
    }

    /**
     * Pushes a ringing call from the given caller, which only call.caller conditions read.
     */
    private static void setCaller(Sensing sensing, String caller) {
        Call call = new Call(1, NotificationType.RINGING);
        call.setCaller(caller);
        sensing.setItem(call, null);
        idle();
    }

    @After
    public void deactivate() {
        // Some tests never set the rule or set it back to null after deactivating it, hence the
        // null check.
        if (rule != null) {
            rule.deactivate();
        }
    }

    @Test
    public void activeRuleRunsItsActionsWhenStatesChange() throws Exception {
        Sensing sensing = newSensing(null);
        start(sensing);
        prepareDevice(app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The device states start opposite to what the actions when true set, so each assertion
        // below shows a change.
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_IN_CALL);
        audio.setSpeakerphoneOn(false);

        List<IRuleAction> onTrue = Arrays.<IRuleAction>asList(new ChangeWifi(false),
                new ChangeBluetooth(true),
                new ChangeRinger(ChangeRinger.RINGER_MODE_VIBRATE_AND_SILENT, 50),
                new ChangeSpeakerAction(true),
                new ChangeDisplayBrightness(DisplayBrightness.HIGH),
                new LaunchApplication(TARGET_PACKAGE),
                new SendMessage("5551234", "Battery low on Wi-Fi"));
        List<IRuleAction> onFalse = Arrays.<IRuleAction>asList(new ChangeWifi(true),
                new ChangeBluetooth(false),
                new ChangeDisplayBrightness(DisplayBrightness.AUTOMATIC_ON));
        // The actions in onTrue run when the condition becomes true, and those in onFalse run when
        // it becomes false.
        rule = new Rule("low battery", "saves power on Wi-Fi",
                "battery.level < 20 AND network.networkType == 'WIFI'", onTrue, onFalse);
        rule.activate(false);

        // 15 < 20 on Wi-Fi makes the condition true, so every action in onTrue runs.
        setStates(sensing, 15, NetworkType.WIFI);

        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        // The combined vibrate-and-silent choice leaves the ringer in vibrate mode.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Volume is an integer percentage of the stream maximum; for example, a maximum of 15
        // gives 15 * 50 / 100 = 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 50 / 100,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audio.isSpeakerphoneOn());
        // HIGH sets brightness to 255 and switches brightness mode to manual.
        assertEquals(255, Settings.System.getInt(app.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(TARGET_PACKAGE, launched.getComponent().getPackageName());
        ShadowSmsManager.TextMultipartParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        // Rejoining the message parts gives back the whole text.
        assertEquals("Battery low on Wi-Fi", String.join("", sms.getParts()));

        // The result does not change: the actions are not run again.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // 12 < 20 on Wi-Fi keeps the result true, so the actions do not run again and no SMS is
        // recorded.
        setStates(sensing, 12, NetworkType.WIFI);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        // Off Wi-Fi the condition is false: the other actions run.
        setStates(sensing, 12, NetworkType.LTE);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(
                app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        // A deactivated rule runs nothing.
        rule.deactivate();
        rule = null;
        // 10 on Wi-Fi would make the condition true, but the deactivated rule leaves Wi-Fi on.
        setStates(sensing, 10, NetworkType.WIFI);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void ruleEnablesItsProvidersAndFollowsTheirStates() throws Exception {
        start(newSensing(null));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        rule = new Rule("provider", "", "battery.level < 5",
                Arrays.<IRuleAction>asList(new ChangeWifi(false)));
        rule.activate();
        // Activating a rule over battery starts the battery provider.
        assertTrue(LocalService.getInstance().isProviderRunning(ContextType.BATTERY));
        // A second rule over the running provider keeps it on after the first one goes.
        Rule second = new Rule("provider too", "", "battery.level < 50", null);
        second.activate();

        // The level comes from a sticky battery broadcast read by the running provider, not from
        // Sensing.setItem. Level 3 of scale 100 is below 5, so the first rule turns Wi-Fi off.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertFalse(wifi.isWifiEnabled());

        rule.deactivate();
        rule = null;
        // The provider stays up while a rule over battery is still active, and stops only once the
        // last such rule is deactivated.
        assertTrue(LocalService.getInstance().isProviderRunning(ContextType.BATTERY));
        second.deactivate();
        assertFalse(LocalService.getInstance().isProviderRunning(ContextType.BATTERY));
    }

    @Test
    public void logicalOperatorsCountOnlyOutsideQuotesAndAsWholeWords() throws Exception {
        Sensing sensing = newSensing(null);
        start(sensing);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Accepted: the OR inside 'A OR B' and the AND inside 'Sandra' are no operators.
        new Rule("quoted", "", "call.caller == 'A OR B'", null);
        rule = new Rule("sandra", "", "battery.level < 30 AND call.caller == 'Sandra'",
                Arrays.<IRuleAction>asList(new ChangeWifi(false)),
                Arrays.<IRuleAction>asList(new ChangeWifi(true)));
        rule.activate(false);

        // Trace: Sandra, then 20 < 30, makes the condition true and Wi-Fi goes off. Alexander
        // makes it false and Wi-Fi comes on. Sandra again turns it off, and 40 is not < 30, so
        // Wi-Fi comes back on.
        setCaller(sensing, "Sandra");
        setStates(sensing, 20, NetworkType.WIFI);
        assertFalse(wifi.isWifiEnabled());
        setCaller(sensing, "Alexander");
        assertTrue(wifi.isWifiEnabled());
        setCaller(sensing, "Sandra");
        assertFalse(wifi.isWifiEnabled());
        setStates(sensing, 40, NetworkType.WIFI);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void malformedConditionIsRejectedWithItsErrors() {
        // Each message is compared exactly, trailing newline included.
        try {
            // Position 15 is the 0-based index after the '>': "battery.level" takes 0 to 12, the
            // blank is 13, '>' is 14, and '<' is 15.
            new Rule("bad", "", "battery.level >< 20", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The operator must be followed by a blank space at position 15\n", e.getMessage());
        }
        try {
            // A parenthesised comparison cannot be the second operand of +.
            new Rule("bad", "", "battery.level + (network.linkSpeed > 3) > 1", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The second member can not be a comparison\n", e.getMessage());
        }
        try {
            // The string ends right after '>', at index 15, so the required blank is missing
            // there.
            new Rule("bad", "", "battery.level >", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The operator must be followed by a blank space at position 15\n", e.getMessage());
        }
        try {
            // An unquoted WIFI is reported as a function that does not exist, while the quoted
            // 'WIFI' in other conditions is accepted.
            new Rule("bad", "", "network.networkType == WIFI", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The function does not exist\n", e.getMessage());
        }
    }

    @Test
    public void ruleIsActivatedOnceAndOnlyOverKnownStates() throws Exception {
        start(newSensing(null));
        rule = new Rule("r", "", "battery.level < 20", null);
        rule.activate(false);
        try {
            // Activating an active rule throws RulesException with "already active" in its
            // message.
            rule.activate(false);
            fail("activated twice");
        } catch (com.intel.context.exception.RulesException expected) {
            assertTrue(expected.getMessage().contains("already active"));
        }
        try {
            // A condition over an unknown state name fails with a RulesException naming that
            // state.
            new Rule("unknown", "", "nosuchthing.level < 20", null).activate(false);
            fail("activated over an unknown state");
        } catch (com.intel.context.exception.RulesException expected) {
            assertTrue(expected.getMessage().contains("nosuchthing"));
        }
    }
}
