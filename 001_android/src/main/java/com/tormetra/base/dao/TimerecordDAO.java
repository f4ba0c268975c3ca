/*
 * Query layer for a person's time records and their protocol rows. Records are listed per
 * processing and type in start order, and an open record is one without a stop. This class only
 * inserts protocol rows.
 */
package com.tormetra.base.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.simple.Timerecordprotocol;
import com.tormetra.base.pojo.simple.TimerecordRaw;

import java.util.List;

/**
 * Reads and writes the time records and their protocol rows.
 */
public class TimerecordDAO {

    private final WiSQLiteOpenHelper sqlHelper;

    public TimerecordDAO(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The processing's records of this processing type, in the order they started.
     */
    public List<TimerecordRaw> getTimerecordRaws(long processingId, long processingtypeId) {
        // Ties on start fall back to id, so records with equal starts keep a fixed order.
        return sqlHelper.select(TimerecordRaw.class, "processing_id = ? AND processingtype_id = ?", "start, id",
                String.valueOf(processingId), String.valueOf(processingtypeId));
    }

    /**
     * The person's record started last that has no stop yet, of any processing; null if none.
     */
    public TimerecordRaw getLastIncompleteTimerecordRaw(long personId) {
        // Example: open records started at 10 and 20 give the one at 20; with equal starts, the
        // higher id wins.
        return sqlHelper.selectFirst(TimerecordRaw.class, "stop IS NULL AND person_id = ?", "start DESC, id DESC",
                String.valueOf(personId));
    }

    /**
     * A new record gets its id here.
     */
    public void save(TimerecordRaw timerecordRaw) {
        sqlHelper.update(timerecordRaw);
    }

    public void insert(Timerecordprotocol protocol) {
        // Always adds a new protocol row; none is changed or read here.
        sqlHelper.insert(protocol);
    }
}
