/*
 * Answers the till's questions about cashbooks with single SQL queries through the shared SQLite
 * helper, and writes cashbooks back. Time bounds, ids and flags are always bound as string
 * arguments. The practise-mode flag is sent as "1" or "0". Single-row lookups go through
 * selectFirst with an ORDER BY, so the sort order decides which row wins. Two queries use the
 * table name that ensureTable returns for Cashdesk as a subquery. The save overloads are the only
 * writers, and only the three-argument one can set the changed flag.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Cashdesk;

import java.util.List;

import javax.inject.Inject;

/**
 * Reads and writes the cashbook table.
 */
public class CashbookDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public CashbookDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Null when no cashbook has this id.
     */
    public Cashbook getCashbook(long id) {
        return sqlHelper.select(Cashbook.class, id);
    }

    /**
     * The cashbook that started last, of any cashdesk; null while there is none.
     */
    public Cashbook getLastCashbookByStarttime() {
        // Sorting on starttime rather than id means a cashbook stored later with an earlier start
        // does not count as last.
        return sqlHelper.selectFirst(Cashbook.class, null, "starttime DESC");
    }

    /**
     * The cashbook stored first; null while there is none.
     */
    public Cashbook getFirstCashbook() {
        // Insertion order by id can differ from start order, which is why
        // getFirstCashbookByStarttime also exists.
        return sqlHelper.selectFirst(Cashbook.class, null, "id ASC");
    }

    /**
     * The cashbook that started first, of any cashdesk; null while there is none.
     */
    public Cashbook getFirstCashbookByStarttime() {
        return sqlHelper.selectFirst(Cashbook.class, null, "starttime ASC");
    }

    /**
     * The cashdesk's cashbooks started within the bounds, earliest first.
     */
    public List<Cashbook> getCashbooksOfToday(long cashdeskId, long fromMs, long toMs) {
        // BETWEEN includes both ends, so with fromMs 1000 and toMs 2000, a cashbook starting at
        // exactly 2000 is in the list. Other cashdesks' cashbooks are filtered out by cashdesk_id.
        return sqlHelper.select(Cashbook.class, "cashdesk_id = ? AND starttime BETWEEN ? AND ?", "starttime ASC",
                String.valueOf(cashdeskId), String.valueOf(fromMs), String.valueOf(toMs));
    }

    /**
     * The cashbooks without end time (null or 0) that the cashdesk started before today while it
     * counted with the given number state, earliest first. Today's cashbooks are left out.
     */
    public List<Cashbook> getNotClosedCashbooks(long cashdesknumber_id, long cashdesknumberstate_id) {
        // The table name comes from the helper rather than a literal, so the subquery names the
        // same table the Cashdesk rows live in.
        String cashdeskTable = sqlHelper.ensureTable(Cashdesk.class);
        // Both NULL and 0 count as "no end time". The cut-off is the first millisecond of today,
        // taken from WicashDatetimeUtils, and the comparison is strict, so a cashbook starting at
        // that very millisecond is left out.
        return sqlHelper.select(Cashbook.class,
                "cashdesk_id = ? AND (endtime IS NULL OR endtime = 0) AND starttime < ?"
                        + " AND cashdesk_id IN (SELECT id FROM " + cashdeskTable + " WHERE cashdesknumberstate_id = ?)",
                "starttime ASC",
                String.valueOf(cashdesknumber_id), String.valueOf(WicashDatetimeUtils.firstMsOfToday()),
                String.valueOf(cashdesknumberstate_id));
    }

    /**
     * The cashbook of the same cashdesk that started next after this one; null if none did.
     */
    public Cashbook getTimelyFollowingCashbook(Cashbook cashbook) {
        // The comparison is strict, so another cashbook of the same cashdesk with exactly the same
        // starttime is not returned as following.
        return sqlHelper.selectFirst(Cashbook.class, "cashdesk_id = ? AND starttime > ?", "starttime ASC",
                String.valueOf(cashbook.getCashdesk_id()), String.valueOf(cashbook.getStarttime()));
    }

    /**
     * The next cashbook of the same cashdesk in the same mode (practice or not), so the one that
     * goes on with the same receipt numbers; null if there is none.
     */
    public Cashbook getLogicalFollowingCashbook(Cashbook cashbook) {
        // Both start-time and practise-mode filters apply, so a practise cashbook in between is
        // skipped when following a normal one, and the other way round.
        return sqlHelper.selectFirst(Cashbook.class, "cashdesk_id = ? AND practisemode = ? AND starttime > ?",
                "starttime ASC", String.valueOf(cashbook.getCashdesk_id()), cashbook.isPractisemode() ? "1" : "0",
                String.valueOf(cashbook.getStarttime()));
    }

    /**
     * Of the cashbooks that ended within the bounds, the one that ended last; null if none did.
     */
    public Cashbook getLastestCashbookByEndtimeRange(long from, long to) {
        // Ordering by endtime DESC picks, for example, a cashbook ending at 900 over one ending at
        // 800 when the bounds are 0 and 1000.
        return sqlHelper.selectFirst(Cashbook.class, "endtime BETWEEN ? AND ?", "endtime DESC",
                String.valueOf(from), String.valueOf(to));
    }

    /**
     * The cashdesk's cashbook that was open at the time (started by then and not ended before);
     * null if none was.
     */
    public Cashbook getCashbookOfCashdeskAt(long cashdeskId, long time) {
        // Only a NULL endtime counts as still open here. A cashbook whose endtime equals the time
        // still matches. If several overlap, starttime DESC picks the one that started most
        // recently, for example the one starting at 400 rather than 300 for time 500.
        return sqlHelper.selectFirst(Cashbook.class, "cashdesk_id = ? AND starttime <= ? AND (endtime IS NULL OR endtime >= ?)",
                "starttime DESC", String.valueOf(cashdeskId), String.valueOf(time), String.valueOf(time));
    }

    /**
     * Writes the cashbook; a new one gets its id here. A local change with markAsChanged is
     * flagged for the sync server.
     */
    public void save(Cashbook cashbook, boolean isLocalChange, boolean markAsChanged) {
        // The flag is only ever set to true here, never cleared, so a cashbook that is already
        // flagged stays flagged whatever the arguments.
        if (isLocalChange && markAsChanged) {
            cashbook.setChanged(true);
        }
        sqlHelper.update(cashbook);
    }

    /**
     * Writes the cashbook and leaves its changed flag as it is.
     */
    public void save(Cashbook cashbook, boolean isLocalChange) {
        save(cashbook, isLocalChange, false);
    }
}
