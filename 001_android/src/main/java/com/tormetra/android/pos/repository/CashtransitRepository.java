/*
 * Inserts cash transits through the shared open helper; nothing here reads them back.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashtransit;

import javax.inject.Inject;

/**
 * The cash put into and taken out of the cashdesk.
 */
public class CashtransitRepository {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public CashtransitRepository(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Always an insert and never an update, whatever state the transit is in.
     */
    public void save(Cashtransit cashtransit) {
        sqlHelper.insert(cashtransit);
    }
}
