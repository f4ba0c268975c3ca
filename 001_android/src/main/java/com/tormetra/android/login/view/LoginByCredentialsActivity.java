/*
 * Credential login screen: its layout sends the login button through onBeforeLogin to doLogin,
 * which asks the multi-session controller for a session by user name and password. A created
 * session goes to onLoginSuccess, whose call to resumeGUI finds the active context and moves on to
 * onLoggedIn. A wrong password shows an error under the user name, and a person without a password
 * either gets an error or, when doLogin is asked to, a dialog that saves a first password through
 * the PasswordManager and opens a session for that person directly. After the initial sync it also
 * sets up the device's cashdesk once.
 */
package com.tormetra.android.login.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tormetra.android.core.wibase.R;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.di.TillEntryPoint;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.session.pojo.SessionContext;
import com.tormetra.android.session.pojo.SessionCreationResult;
import com.tormetra.android.synclog.SyncUtils;
import com.tormetra.android.synclog.pojo.DeviceRegistration;
import com.tormetra.android.view.OnSingleClickListener;
import com.tormetra.base.WibaseDatabaseController;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.util.PasswordManager;
import com.tormetra.base.util.PasswordManagerFactory;
import com.tormetra.base.util.PasswordValidator;

import dagger.hilt.android.EntryPointAccessors;

public class LoginByCredentialsActivity extends LoginActivity {

    private static final String LOGTAG = LoginByCredentialsActivity.class.getCanonicalName();


    /**
     * Built once in onCreate from the database controller on the shared sqlHelper; saveNewPassword
     * relies on it being set.
     */
    private PasswordManager passwordManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passwort-Manager initialisieren
        passwordManager = PasswordManagerFactory.create(WibaseDatabaseController.getInstance(getSqlHelper()));
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_login_by_credentials);
        Button buttonLogin = findViewById(R.id.buttonLogin);
        // The button always passes false, so a person without a password sees an error instead of
        // the set-password dialog.
        buttonLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                LoginByCredentialsActivity.this.onBeforeLogin(v, false);
            }
        });
    }

    /**
     * After the initial sync the device's cashdesk is set up once, at the location the sync
     * server registered the device for, with that location's booth.
     */
    @Override
    protected void onInitSyncDone() {
        // Till dependencies are fetched from the application's Hilt entry point on each call.
        TillEntryPoint till = EntryPointAccessors.fromApplication(getApplicationContext(), TillEntryPoint.class);
        WicashPreferencesRepository preferences = till.wicashPreferencesRepository();
        DeviceRegistration registration = SyncUtils.getDeviceRegistration(getSqlHelper());
        // Customer infos are set after every completed init sync, before the one-time cashdesk
        // check.
        till.prefUtils().setCustomerInfos();
        // Short-circuiting matters: initCashDesk is called only when no cashdesk id is stored and
        // the registration has a location, so it is skipped while a cashdesk id is stored.
        if (preferences.getCashdeskId() == 0 && registration != null && registration.getLocation_id() != null
                && till.cashdeskRepository().initCashDesk(registration).isSuccess()) {
            Booth booth = till.boothDao().getBoothByLocationId(registration.getLocation_id());
            // Without a booth for that location, booth id 0 is stored alongside the location.
            preferences.setBoothAndLocation(booth != null ? booth.getId() : 0, registration.getLocation_id());
        }
        // Kept last so resumeGUI, which may log straight in, runs after the cashdesk is in place.
        super.onInitSyncDone();
    }

    protected void resumeGUI() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // With an active context the form is bypassed and the first authenticated user goes to
        // onLoggedIn; a fresh login reaches the next screen the same way, via onLoginSuccess.
        if(getMultiSessionController().hasActiveContext()) {
            setLoginActive(false);
            onLoggedIn(getMultiSessionController().getAuthenticatedUsers().get(0));
        }
        else {
            WiLog.d(LOGTAG, "not logged in");
            setLoginActive(true);
            // The time-settings check runs here because the base class turns off the automatic one
            // on resume.
            checkTimeSettings();
        }
    }


    /**
     * The flag decides how PASSWORD_NOT_SET is handled: true opens the set-password dialog for the
     * returned person id, false puts an error on the user name field.
     */
    public void doLogin(boolean setPwForPersonMissing) {
        WiLog.d(LOGTAG, "doLogin()");
        EditText usernameEdit = findViewById(R.id.username);
        EditText passwordEdit = findViewById(R.id.password);
        TextInputLayout usernameInputLayout = findViewById(R.id.usernameInputLayout);

        // Both fields are passed exactly as typed, without trimming.
        SessionCreationResult sessionCreationResult = this.getMultiSessionController().createContextByCredentials(
                usernameEdit.getText().toString(),
                passwordEdit.getText().toString()
        );

        switch (sessionCreationResult.getStatus()) {
            case SUCCESS:
                onLoginSuccess(sessionCreationResult.getSessionContext());
                break;
            case PASSWORD_NOT_SET:
                if (setPwForPersonMissing) {
                    showSetPasswordDialog(sessionCreationResult.getPersonId());
                } else {
                    usernameInputLayout.setError("Kein Passwort f\u00fcr Person gesetzt! Fehlercode:"
                            + sessionCreationResult.getErrorCode());
                }
                break;
            case INVALID_CREDENTIALS:
                if (usernameInputLayout != null) {
                    // The controller's error code is appended to each message so failures can be
                    // told apart.
                    usernameInputLayout.setError("Benutzername/Passwort fehlerhaft. Bitte auf Gro\u00df- und Kleinschreibung achten. Fehlercode:"
                            + sessionCreationResult.getErrorCode());
                }
                break;
        }
    }


    /**
     * Dialog zum Setzen des ersten Passworts anzeigen
     */
    private void showSetPasswordDialog(Long personId) {
        // Dialog-Layout aufblasen
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_set_password, null);

        // UI-Elemente mit korrekten Typen holen
        TextInputLayout newPasswordLayout = dialogView.findViewById(R.id.new_password_layout);
        TextInputLayout confirmPasswordLayout = dialogView.findViewById(R.id.confirm_password_layout);
        TextInputEditText newPasswordInput = dialogView.findViewById(R.id.new_password);
        TextInputEditText confirmPasswordInput = dialogView.findViewById(R.id.confirm_password);

        // Dialog bauen
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Save gets no listener here; the real one is attached in the show listener below, because
        // a builder listener would close the dialog even when validation fails. Not cancelable, so
        // only the two buttons close it.
        builder.setTitle("Passwort setzen")
                .setMessage("Sie haben noch kein Passwort gesetzt. Bitte legen Sie jetzt ein Passwort fest.")
                .setView(dialogView)
                .setPositiveButton("Speichern", null)
                .setNegativeButton("Abbrechen", (dialog, which) -> dialog.dismiss())
                .setCancelable(false);

        // Dialog erstellen und anzeigen
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Invalid input keeps the dialog open; only a valid pair starts the save and dismisses
            // it.
            positiveButton.setOnClickListener(view -> {
                // Validieren
                boolean isValid = validatePasswordInputs(
                        newPasswordInput,
                        confirmPasswordInput,
                        newPasswordLayout,
                        confirmPasswordLayout
                );

                if (isValid) {
                    // Passwort speichern und Session erstellen
                    saveNewPassword(personId, newPasswordInput.getText().toString());
                    // Dismissed right after the save starts; success and failure are reported by
                    // toasts from the callback.
                    dialog.dismiss();
                }
            });
        });

        dialog.show();
    }

    /**
     * Validiert die Passwort-Eingaben
     */
    private boolean validatePasswordInputs(
            TextInputEditText newPasswordInput,
            TextInputEditText confirmPasswordInput,
            TextInputLayout newPasswordLayout,
            TextInputLayout confirmPasswordLayout) {

        PasswordValidator.ValidationResult result = PasswordValidator.validateNewPassword(
                newPasswordInput.getText().toString(),
                confirmPasswordInput.getText().toString()
        );

        // Error-Meldungen anzeigen oder löschen
        newPasswordLayout.setError(result.newPasswordError);
        // Each layout gets the validator's message for its own field; a null message clears an
        // earlier error, so a corrected field loses its warning.
        confirmPasswordLayout.setError(result.confirmPasswordError);

        return result.isValid;
    }

    /**
     * Speichert das neue Passwort und erstellt eine Session
     */
    private void saveNewPassword(Long personId, String password) {
        // On success a session is opened from the person id alone, without asking for the new
        // password again; a null context leaves the user on the login form with a toast.
        passwordManager.saveNewPassword(personId, password, new PasswordManager.PasswordSaveCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(LoginByCredentialsActivity.this,
                        "Passwort erfolgreich gesetzt",
                        Toast.LENGTH_SHORT).show();

                // Nachdem Passwort gesetzt wurde, direkt Login versuchen
                SessionContext sessionContext = getMultiSessionController().createContext(personId);
                if (sessionContext != null) {
                    onLoginSuccess(sessionContext);
                } else {
                    Toast.makeText(LoginByCredentialsActivity.this,
                            "Fehler beim Erstellen der Session",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(LoginByCredentialsActivity.this,
                        message,
                        Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * authMode is forwarded as doLogin's flag for handling a person without a password.
     */
    public void onBeforeLogin(View caller, boolean authMode) {
        doLogin(authMode);
    }

    @Override
    public boolean isLoggedIn() {
        // Same test resumeGUI uses to skip the form.
        return getMultiSessionController().hasActiveContext();
    }

}
