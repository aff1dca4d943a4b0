/*
 * Tests rules saved through Rule.save and read back with RuleManager. A stored rule returns with
 * its description and both action lists. Its loaded actions, run on a Robolectric device, change
 * Bluetooth, Wi-Fi, brightness, speaker, SMS and music volume. A stored rule can be activated and
 * then deactivated through the active list, and removing it keeps the other rule. Saving a rule
 * with an anonymous action fails and stores nothing. The operation mode set through one manager is
 * seen by a new one, and null is rejected.
 */
package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.ChangeBluetooth;
import com.intel.context.rules.action.ChangeDisplayBrightness;
import com.intel.context.rules.action.ChangeRinger;
import com.intel.context.rules.action.ChangeSpeakerAction;
import com.intel.context.rules.action.ChangeWifi;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.action.LaunchApplication;
import com.intel.context.rules.action.SendMessage;
import com.intel.context.rules.action.display.DisplayBrightness;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Rules are saved with their actions, listed, activated, deactivated and removed; the operation
 * mode is shared by every manager.
 */
public class RuleManagerTest extends SensingTestBase {

    /**
     * Returns the first rule in the list with the given name, or null when none matches.
     */
    private static Rule named(List<Rule> rules, String name) {
        for (Rule rule : rules) {
            if (rule.getName().equals(name)) {
                return rule;
            }
        }
        return null;
    }

    @Test
    public void rulesAreStoredWholeListedAndRemoved() throws Exception {
        start(newSensing(null));
        // Supplies the SMS service and the launcher activity that SendMessage and
        // LaunchApplication need.
        RuleTest.prepareDevice(app);
        RuleManager manager = new RuleManager();
        // A second stored rule with no actions. The listing must return both rules, and removing
        // "stored" must leave this one.
        new Rule("other", "", "battery.level > 90", null).save();
        Rule rule = new Rule("stored", "kept in SQLite", "battery.level < 20 AND battery.plugged == false",
                Arrays.<IRuleAction>asList(new ChangeBluetooth(true), new ChangeWifi(false),
                        new LaunchApplication(RuleTest.TARGET_PACKAGE),
                        new ChangeDisplayBrightness(DisplayBrightness.LOW),
                        new ChangeSpeakerAction(true), new SendMessage("5550000", "stored text"),
                        new ChangeRinger(ChangeRinger.MODE_NO_CHANGE, 0)),
                Arrays.<IRuleAction>asList(new ChangeWifi("HomeNet")));
        rule.save();

        List<Rule> stored = manager.getStoredRules();
        assertEquals(2, stored.size());
        // named returns null if the rule is missing, so a lost rule fails here with a
        // NullPointerException.
        Rule loaded = named(stored, "stored");
        assertEquals("kept in SQLite", loaded.getDescription());
        assertEquals(7, loaded.getOnTrueActions().size());
        assertEquals(1, loaded.getOnFalseActions().size());

        // The actions read back do what the saved ones do.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_IN_CALL);
        // Music volume starts at 5, so the 0 read after ChangeRinger runs shows that its volume of
        // 0 was applied.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        for (IRuleAction action : loaded.getOnTrueActions()) {
            action.execute(app);
        }
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(RuleTest.TARGET_PACKAGE,
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // DisplayBrightness.LOW reads back as 25 on the 0 to 255 screen brightness setting.
        assertEquals(25, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("5550000",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The single action when false, ChangeWifi("HomeNet"), turns Wi-Fi back on; only that
        // Wi-Fi is on is checked.
        loaded.getOnFalseActions().get(0).execute(app);
        assertTrue(wifi.isWifiEnabled());

        // Stored rules can be activated; the active list holds the engine's own rule.
        loaded.activate(false);
        // deactivate is called on the instance taken from getActiveRules, and the rule must then
        // be gone from that list.
        Rule active = named(manager.getActiveRules(), "stored");
        active.deactivate();
        assertNull(named(manager.getActiveRules(), "stored"));

        // Removing the rule deletes it from storage, so only "other" is still listed.
        loaded.remove();
        stored = manager.getStoredRules();
        assertEquals(1, stored.size());
        assertEquals("other", stored.get(0).getName());
    }

    @Test
    public void anonymousActionsAreNotStored() throws Exception {
        start(newSensing(null));
        try {
            // An anonymous IRuleAction subclass. Saving must throw RulesException with "anonymous"
            // in its message.
            new Rule("anonymous", "", "battery.level < 20", Arrays.<IRuleAction>asList(new IRuleAction() {
                @Override
                public void execute(Context contexthub) {
                }
            })).save();
            fail();
        } catch (RulesException expected) {
            assertTrue(expected.getMessage().contains("anonymous"));
        }
        // The failed save leaves no rule stored under the name.
        assertNull(named(new RuleManager().getStoredRules(), "anonymous"));
    }

    @Test
    public void operationModeIsSharedByAllManagers() {
        RuleManager manager = new RuleManager();
        // A new manager starts in REGULAR mode.
        assertEquals(RuleManager.RULE_OPERATION_MODE.REGULAR, manager.getOperationMode());
        manager.setOperationMode(RuleManager.RULE_OPERATION_MODE.FAST);
        try {
            // A separate manager sees FAST, so the mode is not held per instance.
            assertEquals(RuleManager.RULE_OPERATION_MODE.FAST, new RuleManager().getOperationMode());
            try {
                // Null throws IllegalArgumentException and leaves FAST in place.
                manager.setOperationMode(null);
                fail();
            } catch (IllegalArgumentException expected) {
                assertEquals(RuleManager.RULE_OPERATION_MODE.FAST, manager.getOperationMode());
            }
        } finally {
            // The mode is shared, so REGULAR is restored even when an assertion fails and later
            // tests start from the default.
            manager.setOperationMode(RuleManager.RULE_OPERATION_MODE.REGULAR);
        }
    }
}
