/*
 * Looks up the configuration row of a single booth through the injected SQLite helper, matching
 * only on booth_id.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Boothconfig;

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

    public Boothconfig getBoothconfigByBoothId(long boothId) {
        // The booth id is bound as a string argument. No sort order is passed, so if one booth has
        // several rows, which one comes back is not fixed.
        return sqlHelper.selectFirst(Boothconfig.class, "booth_id = ?", null, String.valueOf(boothId));
    }
}
