/*
 * Looks up TSE usage rows and TSE records through the shared SQLite helper, and writes usage rows
 * back. A usage counts as active when its starttimeraw is non-zero and its endtimeraw is NULL.
 * Where several rows match, the latest starttimeraw is chosen, except when asking for the first
 * usage.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.pos.pojo.Tse;
import com.tormetra.base.pojo.Tseusing;

import javax.inject.Inject;

/**
 * Reads and writes the tseusing table.
 */
public class TseUsageDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public TseUsageDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The latest started usage of the cashdesk that has a start and no end yet; with onlyNotSent
     * only one not yet reported to wicloud. Null when there is none.
     */
    public Tseusing getActiveTseusing(long cashdeskId, boolean onlyNotSent) {
        // Here a starttimeraw of 0 means "not started" and a NULL endtimeraw means "still
        // running". An endtimeraw of 0 is not treated as open.
        String where = "cashdesk_id = ? AND starttimeraw != 0 AND endtimeraw IS NULL";
        if (onlyNotSent) {
            where += " AND sendToWicloud = 0";
        }
        // starttimeraw DESC means that of two open usages, the more recently started one wins.
        return sqlHelper.selectFirst(Tseusing.class, where, "starttimeraw DESC", String.valueOf(cashdeskId));
    }

    /**
     * The usage of the cashdesk that started first; null when there is none.
     */
    public Tseusing getFirstTseusing(long cashdeskId) {
        // No start or end filter is applied, so an unstarted row with starttimeraw 0 sorts first.
        return sqlHelper.selectFirst(Tseusing.class, "cashdesk_id = ?", "starttimeraw ASC", String.valueOf(cashdeskId));
    }

    public void update(Tseusing tseusing) {
        // Writes through the same update call the other classes use for both new and existing
        // rows.
        sqlHelper.update(tseusing);
    }

    /**
     * Null when no TSE has this serial.
     */
    public Tse getTseBySerial(String serial) {
        // The serial is bound as given, so matching is exact; no sort order is set for duplicates.
        return sqlHelper.selectFirst(Tse.class, "serial = ?", null, serial);
    }

    /**
     * The latest started usage of the TSE with this serial; null when there is none.
     */
    public Tseusing getTseusingBySerial(String serial) {
        // Not limited to one cashdesk or to open usages, so an ended usage is returned if it
        // started last.
        return sqlHelper.selectFirst(Tseusing.class, "serial = ?", "starttimeraw DESC", serial);
    }
}
