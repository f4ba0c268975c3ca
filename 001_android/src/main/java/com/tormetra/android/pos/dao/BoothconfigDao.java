package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * Access to the boothconfig table.
 */
public class BoothconfigDao {

    @Inject
    public BoothconfigDao(WiSQLiteOpenHelper sqlHelper) {
    }
}
