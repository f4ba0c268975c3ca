/*
 * Drives LoginByCredentialsActivity under Robolectric against persons inserted with a salted
 * SHA-256 password hash, filling the username and password fields and clicking the login button.
 * Each test checks the outcome through the activity's login flags, the error on the username
 * field, the session controller's authenticated users and the alarm a login schedules for the
 * session's end. A licence server stub is set up before each test and closed after it. Every
 * launch goes through openLoginForm, so the form exists before a test touches its views.
 */
package com.tormetra.android.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.tormetra.android.core.wibase.R;
import com.tormetra.android.login.model.LoginStatus;
import com.tormetra.android.session.WibaseMultiSessionController;
import com.tormetra.android.session.pojo.SimpleUser;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Person;
import com.tormetra.stubs.LicenceServerStub;

import de.tormetra.kmp.core.shared.ui.WiKMPUiCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/**
 * The login by user name and password (J6) against persons stored as the sync stores them. The
 * start gate before it is LoginGateTest's; here the licence check stops it (no licence stored),
 * and the tests open the login form as the gate does once the device is ready: setLayout(), then
 * resumeGUI().
 */
@RunWith(RobolectricTestRunner.class)
public class LoginByCredentialsActivityTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private LicenceServerStub licenceServer;
    private WiSQLiteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        // The stub's URL becomes the licence server the activity checks against. Each test gets
        // its own stub, closed in tearDown.
        licenceServer = new LicenceServerStub(0);
        WiKMPUiCore.INSTANCE.getLicenseStorage().setServerUrl(licenceServer.url());
        db = SyncApp.getSqlHelper(context);
    }

    @After
    public void tearDown() {
        licenceServer.close();
    }

    /**
     * Inserts a person. With a null password no salt or hash is set, which is how a person without
     * a password is made.
     */
    private Person person(String username, String salt, String password, String locale) throws Exception {
        Person person = new Person();
        person.setUsername(username);
        person.setLocale(locale);
        if (password != null) {
            // The synced hash: lower-case hex SHA-256 over salt + ":" + password.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            // Each byte becomes two lower-case hex digits, so the 32-byte digest gives the 64
            // characters checked after a new password is set.
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            person.setPasswordsalt(salt);
            person.setPasswordhash(hex.toString());
        }
        db.insert(person);
        return person;
    }

    private ActivityScenario<LoginByCredentialsActivity> openLoginForm() {
        ActivityScenario<LoginByCredentialsActivity> scenario = ActivityScenario.launch(LoginByCredentialsActivity.class);
        // onActivity runs the block on the main thread, where the form's views are built and
        // resumed.
        scenario.onActivity(activity -> {
            // Without a licence the gate shows nothing.
            assertNull(activity.findViewById(R.id.buttonLogin));
            activity.setLayout();
            activity.resumeGUI();
        });
        return scenario;
    }

    private void login(LoginByCredentialsActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Tests assert right after this returns, so the click's outcome is expected to be in place
        // at once.
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    private static String usernameError(LoginByCredentialsActivity activity) {
        // Login errors are read from the username field's layout; null means no error is shown.
        CharSequence error = ((TextInputLayout) activity.findViewById(R.id.usernameInputLayout)).getError();
        return error == null ? null : error.toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as a dialog being shown or a fired alarm
        // being delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void rightCredentialsLogInAndTheSessionEndsWhenItsTimeIsUp() throws Exception {
        // A second person makes sure the login picks the person by user name and takes the locale
        // from that person.
        person("kasse1", "s1", "geheim1", "en_GB");
        Person anna = person("anna", "a9f3", "Sommer24", "de_DE");
        // Taken before launch, so the alarm must trigger at least 12 hours after this moment.
        long before = System.currentTimeMillis();

        try (ActivityScenario<LoginByCredentialsActivity> scenario = openLoginForm()) {
            scenario.onActivity(activity -> {
                assertTrue(activity.isLoginActive());
                login(activity, "anna", "Sommer24");

                assertNull(usernameError(activity));
                assertTrue(activity.isLoggedIn());
                assertFalse(activity.isLoginActive());
                List<SimpleUser> users = WibaseMultiSessionController.getInstance(db).getAuthenticatedUsers();
                assertEquals(1, users.size());
                assertEquals(anna.getId(), users.get(0).getId());
                assertEquals("de_DE", users.get(0).getLocale());
            });
        }

        // onLoggedIn set the session's end: 12 hours (session_validation_intervall) from now.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // 43_200_000 ms is 12 × 60 × 60 × 1000, which is 12 hours.
        assertTrue(alarm.triggerAtTime >= before + 43_200_000L);
        // Sending the alarm's pending intent and idling delivers it, which must end the session.
        alarm.operation.send();
        idle();
        assertFalse(WibaseMultiSessionController.getInstance(db).hasActiveContext());
    }

    @Test
    public void wrongPasswordUnknownUserAndEmptyFieldsShowTheErrorWithItsCode() throws Exception {
        person("anna", "a9f3", "Sommer24", null);

        try (ActivityScenario<LoginByCredentialsActivity> scenario = openLoginForm()) {
            scenario.onActivity(activity -> {
                // The user is right but the password differs in case, giving code 102.
                login(activity, "anna", "sommer24");
                assertEquals("Benutzername/Passwort fehlerhaft. Bitte auf Gro\u00df- und Kleinschreibung achten."
                        + " Fehlercode:102", usernameError(activity));
                assertFalse(activity.isLoggedIn());
                assertTrue(activity.isLoginActive());
            });
            // The button takes one click a second.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            scenario.onActivity(activity -> {
                // The user name is matched with its case, so "Anna" is unknown and gives code 101,
                // as the empty fields below do.
                login(activity, "Anna", "Sommer24");
                assertTrue(usernameError(activity).endsWith("Fehlercode:101"));
            });
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            scenario.onActivity(activity -> {
                login(activity, "", "");
                assertTrue(usernameError(activity).endsWith("Fehlercode:101"));
                assertFalse(activity.isLoggedIn());
            });
        }
        // No login succeeded, so no session alarm was set.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void personWithoutPasswordGetsTheErrorAndTheFirstPasswordDialogWhereTheCodeAsksForIt() throws Exception {
        // With no salt or hash, the person exists but has no password.
        Person ben = person("ben", null, null, "de_DE");

        try (ActivityScenario<LoginByCredentialsActivity> scenario = openLoginForm()) {
            scenario.onActivity(activity -> {
                login(activity, "ben", "");
                assertEquals("Kein Passwort f\u00fcr Person gesetzt! Fehlercode:103", usernameError(activity));
                assertFalse(activity.isLoggedIn());

                // The button never asks for the dialog; doLogin(true) does.
                activity.doLogin(true);
            });
            idle();
            // The first-password dialog is a framework AlertDialog, so ShadowAlertDialog's
            // tracking finds it.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            EditText newPassword = dialog.findViewById(R.id.new_password);
            EditText confirmPassword = dialog.findViewById(R.id.confirm_password);
            TextInputLayout newLayout = dialog.findViewById(R.id.new_password_layout);
            TextInputLayout confirmLayout = dialog.findViewById(R.id.confirm_password_layout);

            // "kurz" has 4 characters, below the minimum of 6, and the confirmation differs, so
            // both layouts get their error and the dialog must stay open.
            newPassword.setText("kurz");
            confirmPassword.setText("kurz2");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(dialog.isShowing());
            assertEquals("Das Passwort muss mindestens 6 Zeichen lang sein", newLayout.getError().toString());
            assertEquals("Die Passw\u00f6rter stimmen nicht \u00fcberein", confirmLayout.getError().toString());

            // Eight matching characters pass both checks, so the dialog closes, the error clears
            // and the person is logged in.
            newPassword.setText("Winter25");
            confirmPassword.setText("Winter25");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertNull(newLayout.getError());
            scenario.onActivity(activity -> assertTrue(activity.isLoggedIn()));
        }

        // The new password is stored and works for the next login.
        WibaseMultiSessionController sessions = WibaseMultiSessionController.getInstance(db);
        Person stored = db.select(Person.class, ben.getId());
        // The stored hash has the same 64-character lower-case hex form the helper above produces.
        assertTrue(stored.getPasswordhash().matches("[0-9a-f]{64}"));
        // Ending all contexts first makes the next login go through the credentials check with the
        // new password.
        sessions.endAllContexts();
        assertEquals(LoginStatus.SUCCESS, sessions.createContextByCredentials("ben", "Winter25").getStatus());
    }

    @Test
    public void alreadyLoggedInGoesStraightOn() throws Exception {
        Person anna = person("anna", "a9f3", "Sommer24", "de_DE");
        // A context created before launch makes the activity find a logged-in user and skip the
        // form, while still scheduling the session's end alarm.
        WibaseMultiSessionController.getInstance(db).createContext(anna.getId());

        try (ActivityScenario<LoginByCredentialsActivity> scenario = openLoginForm()) {
            scenario.onActivity(activity -> {
                assertFalse(activity.isLoginActive());
                assertTrue(activity.isLoggedIn());
            });
        }
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void loginFormOffersTheDateSettingsWhenAutomaticTimeIsOff() {
        // With automatic time off, the login form shows a dialog offering the date settings.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);

        try (ActivityScenario<LoginByCredentialsActivity> scenario = openLoginForm()) {
            idle();
            // This dialog is an androidx AlertDialog, not a framework one, so it is found through
            // ShadowDialog rather than ShadowAlertDialog.
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Confirming the dialog must start the system's date settings screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            scenario.onActivity(activity -> assertEquals(Settings.ACTION_DATE_SETTINGS,
                    shadowOf(activity).getNextStartedActivity().getAction()));
        }
    }
}
