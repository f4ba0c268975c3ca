package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * Access to the boothconfig table.
 */
public class BoothconfigDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public BoothconfigDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }
}
