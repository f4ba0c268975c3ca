package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * Access to the person table.
 */
public class PersonDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public PersonDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }
}
