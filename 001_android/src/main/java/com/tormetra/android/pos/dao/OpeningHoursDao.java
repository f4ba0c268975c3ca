/*
 * Reads a single opening-hours row that matches a booth, a location, a server plan and a weekday
 * of the month at the same time, through the shared SQLite helper.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.BoothopenMobile;

import javax.inject.Inject;

/**
 * Reads the booths' opening hours (table boothopenmobile).
 */
public class OpeningHoursDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public OpeningHoursDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The entry for the booth, location, server plan and weekday of the month; null if there is
     * none.
     */
    public BoothopenMobile getOpeningHoursFor(long boothId, long location_id, long serverId, int monthWeekday) {
        // All four values must match, and all are bound as strings. No sort order is given, so
        // which of several matching rows is returned is not fixed.
        return sqlHelper.selectFirst(BoothopenMobile.class,
                "booth_id = ? AND location_id = ? AND server_id = ? AND monthweekday = ?", null,
                String.valueOf(boothId), String.valueOf(location_id), String.valueOf(serverId),
                String.valueOf(monthWeekday));
    }
}
