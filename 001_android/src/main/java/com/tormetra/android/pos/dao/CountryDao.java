/*
 * Declares no queries; its constructor accepts the injected SQLite helper and keeps no reference
 * to it.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * Access to the country table; the till only hands it on.
 */
public class CountryDao {

    @Inject
    public CountryDao(WiSQLiteOpenHelper sqlHelper) {
    }
}
