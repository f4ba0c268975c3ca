/*
 * Wraps one WiSQLiteOpenHelper in a cached instance and reads or writes Person rows through it, by
 * id or by user name.
 */
package com.tormetra.base;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Person;

/**
 * The wibase tables as the login reads and writes them: the synced persons.
 */
public class WibaseDatabaseController {

    /**
     * Rebuilt whenever a different helper is passed, so callers still holding an old instance keep
     * using the old helper.
     */
    private static WibaseDatabaseController instance;

    private final WiSQLiteOpenHelper sqlHelper;

    private WibaseDatabaseController(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    public static synchronized WibaseDatabaseController getInstance(WiSQLiteOpenHelper sqlHelper) {
        // Compared by identity, and SyncApp.getSqlHelper hands out the same helper until the
        // application context changes, so the instance is reused across calls.
        if (instance == null || instance.sqlHelper != sqlHelper) {
            instance = new WibaseDatabaseController(sqlHelper);
        }
        return instance;
    }

    public Person getPerson(long id) {
        return sqlHelper.select(Person.class, id);
    }

    /**
     * The person with exactly this user name (upper and lower case count), or null.
     */
    public Person getPersonByUsername(String username) {
        // Ordered by id, so with duplicate user names the lowest id wins.
        return sqlHelper.selectFirst(Person.class, "username = ?", "id", username);
    }

    public void savePerson(Person person) {
        sqlHelper.update(person);
    }
}
