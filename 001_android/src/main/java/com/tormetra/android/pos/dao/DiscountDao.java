/*
 * Declares no queries; its constructor accepts the injected SQLite helper and keeps no reference
 * to it.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * Access to the discount table; the till only hands it on.
 */
public class DiscountDao {

    @Inject
    public DiscountDao(WiSQLiteOpenHelper sqlHelper) {
    }
}
