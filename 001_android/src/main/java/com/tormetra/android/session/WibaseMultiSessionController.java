/*
 * Opens, lists and ends user sessions stored as SessionContext rows through WiSQLiteOpenHelper.
 * Person data come from WibaseDatabaseController on the same helper. A password is checked by
 * hashing the entered one with the person's salt via PasswordManager and comparing the result with
 * the stored hash. getInstance hands out one shared instance per helper, and SessionReceiver
 * clears all rows when the session time is up.
 */
package com.tormetra.android.session;

import com.tormetra.android.login.model.LoginStatus;
import com.tormetra.android.session.pojo.SessionContext;
import com.tormetra.android.session.pojo.SessionCreationResult;
import com.tormetra.android.session.pojo.SimpleUser;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.WibaseDatabaseController;
import com.tormetra.base.pojo.Person;
import com.tormetra.base.util.PasswordManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The multi-session controller on the app's database: the active sessions are rows of the
 * SessionContext table, so they outlive the activity and the process until they are ended.
 * Logins are checked against the synced persons.
 */
public class WibaseMultiSessionController implements MultiSessionController {

    /** Error codes shown with the login errors. */
    public static final String ERROR_UNKNOWN_USER = "101";
    public static final String ERROR_WRONG_PASSWORD = "102";
    public static final String ERROR_PASSWORD_NOT_SET = "103";

    /**
     * The shared instance, replaced whenever getInstance receives a different helper.
     */
    private static WibaseMultiSessionController instance;

    private final WiSQLiteOpenHelper sqlHelper;

    private WibaseMultiSessionController(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    public static synchronized WibaseMultiSessionController getInstance(WiSQLiteOpenHelper sqlHelper) {
        // Compares by identity under the class lock: a different helper object yields a new
        // controller, and the old one is dropped.
        if (instance == null || instance.sqlHelper != sqlHelper) {
            instance = new WibaseMultiSessionController(sqlHelper);
        }
        return instance;
    }

    private WibaseDatabaseController getDatabaseController() {
        return WibaseDatabaseController.getInstance(sqlHelper);
    }

    @Override
    public boolean hasActiveContext() {
        // A null where clause counts all rows, so any stored session counts, however old.
        return sqlHelper.count(SessionContext.class, null) > 0;
    }

    @Override
    public List<SessionContext> getActiveContexts() {
        // Sorted by start time, with id breaking ties between sessions started in the same
        // millisecond.
        return sqlHelper.select(SessionContext.class, null, "sessionStart, id");
    }

    @Override
    public List<SimpleUser> getAuthenticatedUsers() {
        List<SimpleUser> users = new ArrayList<>();
        for (SessionContext sessionContext : getActiveContexts()) {
            // Sessions whose person is no longer found are skipped, so this list can be shorter
            // than the session list.
            Person person = getDatabaseController().getPerson(sessionContext.getUserid());
            if (person != null) {
                users.add(new SimpleUser(person));
            }
        }
        return users;
    }

    @Override
    public SessionCreationResult createContextByCredentials(String username, String password) {
        // Checks run in this order: unknown user, password not set, wrong password. Each failure
        // returns its own status and error code, and only the unknown-user result carries no
        // person id.
        Person person = getDatabaseController().getPersonByUsername(username);
        if (person == null) {
            return new SessionCreationResult(LoginStatus.INVALID_CREDENTIALS, null, ERROR_UNKNOWN_USER, null);
        }
        if (person.getPasswordhash() == null) {
            return new SessionCreationResult(LoginStatus.PASSWORD_NOT_SET, person.getId(), ERROR_PASSWORD_NOT_SET, null);
        }
        // The hash is compared byte for byte with MessageDigest.isEqual, whose time does not
        // depend on how many leading bytes match.
        String hash = PasswordManager.hashPassword(person.getPasswordsalt(), password);
        if (!MessageDigest.isEqual(hash.getBytes(StandardCharsets.UTF_8),
                person.getPasswordhash().getBytes(StandardCharsets.UTF_8))) {
            return new SessionCreationResult(LoginStatus.INVALID_CREDENTIALS, person.getId(), ERROR_WRONG_PASSWORD, null);
        }
        // On success the result carries the session, which may be one this person already had.
        return new SessionCreationResult(LoginStatus.SUCCESS, person.getId(), null, createContext(person.getId()));
    }

    /**
     * A person who is logged in already keeps the session they have.
     */
    @Override
    public SessionContext createContext(Long personId) {
        if (getDatabaseController().getPerson(personId) == null) {
            return null;
        }
        // Looks up an open session of this person first. If one exists, no row is added and its
        // original start time stays.
        SessionContext sessionContext = sqlHelper.selectFirst(SessionContext.class, "userid = ?", null,
                String.valueOf(personId));
        if (sessionContext == null) {
            sessionContext = new SessionContext();
            sessionContext.setUserid(personId);
            // Start time in epoch milliseconds, the value getActiveContexts sorts by.
            sessionContext.setSessionStart(System.currentTimeMillis());
            sqlHelper.insert(sessionContext);
        }
        return sessionContext;
    }

    /**
     * Logs every user out.
     */
    public void endAllContexts() {
        // A null where clause deletes every session row at once.
        sqlHelper.delete(SessionContext.class, null);
    }
}
