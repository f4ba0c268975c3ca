/*
 * Gives the till its own cashdesk record and saves cashdesks through the shared SQLite helper,
 * with or without a first-save sync timestamp. The device's cashdesk is taken to be the row with
 * the highest id.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashdesk;

import javax.inject.Inject;

/**
 * Reads and writes the cashdesk table.
 */
public class CashdeskDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public CashdeskDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Null when no cashdesk has this id.
     */
    public Cashdesk getObjectById(long id) {
        return sqlHelper.select(Cashdesk.class, id);
    }

    /**
     * The cashdesk of this device: the one set up last, null while there is none.
     */
    public Cashdesk getCashdesk() {
        // With several cashdesk rows, the one with the highest id wins, whatever the others are.
        return sqlHelper.selectFirst(Cashdesk.class, null, "id DESC");
    }

    /**
     * Saves the cashdesk for sync: on its first save it gets the time of that save as
     * synclogInserted. A new cashdesk gets its id here.
     */
    public void syncSave(Cashdesk cashdesk) {
        // Zero stands for "not yet saved for sync". Once set, the value is kept on every later
        // syncSave, so it records the first save only.
        if (cashdesk.getSynclogInserted() == 0) {
            cashdesk.setSynclogInserted(System.currentTimeMillis());
        }
        sqlHelper.update(cashdesk);
    }

    /**
     * Saves the cashdesk as it is, without marking it for sync.
     */
    public void updateOrInsert(Cashdesk cashdesk) {
        // Unlike syncSave, synclogInserted is written exactly as it is on the object, including 0.
        sqlHelper.update(cashdesk);
    }
}
