/*
 * Declares no queries; the injected helper is not kept.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * Access to the unit table.
 */
public class UnitDao {

    @Inject
    public UnitDao(WiSQLiteOpenHelper sqlHelper) {
    }
}
