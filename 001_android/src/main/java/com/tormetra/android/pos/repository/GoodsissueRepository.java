/*
 * Saves goods issues by inserting them through the shared open helper; it offers no reading or
 * deleting.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Goodsissue;

import javax.inject.Inject;

/**
 * The goods issues (Warenentnahmen).
 */
public class GoodsissueRepository {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public GoodsissueRepository(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Always goes through insert, so calling it twice with the same object inserts twice.
     */
    public void saveGoodsissue(Goodsissue goodsissue) {
        sqlHelper.insert(goodsissue);
    }
}
