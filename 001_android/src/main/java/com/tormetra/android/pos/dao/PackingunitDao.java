/*
 * Loads a packing unit by its id through the shared SQLite helper, with no related rows attached.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Packingunit;

import javax.inject.Inject;

/**
 * Reads the packingunit table.
 */
public class PackingunitDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public PackingunitDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Null when no packing unit has this id.
     */
    public Packingunit getObjectById(long id) {
        // Returns the bare row; related objects such as its vattype are not loaded here.
        return sqlHelper.select(Packingunit.class, id);
    }
}
