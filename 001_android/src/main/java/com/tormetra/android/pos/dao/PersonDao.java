/*
 * Declares no queries; the injected helper is not kept.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * Access to the person table.
 */
public class PersonDao {

    @Inject
    public PersonDao(WiSQLiteOpenHelper sqlHelper) {
    }
}
