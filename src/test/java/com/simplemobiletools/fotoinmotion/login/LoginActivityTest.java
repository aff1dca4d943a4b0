/*
 * Tests the login screen as the launcher activity. Each known account name with its password opens
 * the splash screen with the name as the "type" extra and finishes the login screen. A wrong or
 * empty pair shows a toast and leaves the screen open. With no active network, an alert appears,
 * and its OK button closes the screen. launch() resolves the launcher from the manifest; signIn
 * drains earlier intents, fills in the fields, clicks and returns the next started intent.
 */
package com.simplemobiletools.fotoinmotion.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.intel.context.SensingTestBase;
import com.simplemobiletools.fotoinmotion.R;
import com.simplemobiletools.fotoinmotion.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The exact toast text expected for every rejected pair.
     */
    private static final String WRONG = "Incorrect username or password. Please check your credentials and try again.";

    @After
    public void endApp() {
        // Robolectric ends the app only after this; ended here, its hub streams' stops can run.
        RuntimeEnvironment.getApplication().onTerminate();
        // Waits for the hub streams stopped by onTerminate to finish.
        SensingTestBase.awaitHubStops();
    }

    /** The launcher activity, started as the manifest names it. */
    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest rather than named, so the test follows
        // whichever activity is declared as the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * Returns the intent started by the click, or null when the click starts nothing.
     */
    private Intent signIn(Activity activity, String name, String password) {
        // The permission request of onCreate is the first started intent.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        ((EditText) activity.findViewById(R.id.email)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // Lets posted work from the click run before the started intent is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachKnownPairOpensSplashWithItsType() throws Exception {
        String[][] pairs = {{"FIM", "PASSWORD_PLACEHOLDER_1"}, {"Journalism", "PASSWORD_PLACEHOLDER_2"},
                {"Events", "PASSWORD_PLACEHOLDER_3"}, {"Fashion", "PASSWORD_PLACEHOLDER_4"}, {"CTM", "PASSWORD_PLACEHOLDER_5"}};
        // A fresh login screen is launched for each pair, so a finished screen is never reused.
        for (String[] pair : pairs) {
            Activity login = launch();
            Intent next = signIn(login, pair[0], pair[1]);
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(pair[0], next.getStringExtra("type"));
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void wrongOrEmptyPairShowsToastAndStays() throws Exception {
        // A password that belongs to another account, a name in the wrong case (so names are
        // matched case-sensitively), both fields empty, and an empty password.
        String[][] pairs = {{"FIM", "PASSWORD_PLACEHOLDER_2"}, {"fim", "PASSWORD_PLACEHOLDER_1"}, {"", ""}, {"CTM", ""}};
        for (String[] pair : pairs) {
            Activity login = launch();
            // Reset so the toast checked is the one from this pair.
            ShadowToast.reset();
            assertNull(signIn(login, pair[0], pair[1]));
            assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void withoutNetworkTheDialogOkClosesTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the screen shows its alert when it is launched.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity login = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is found by the appcompat alert title id.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Alert - Connection Problem", title.getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run so the screen can finish.
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
    }
}
