/*
 * Query layer for SimpleProcessing and ProcessingtypeActivation rows. A processing counts as
 * active while its stop is null. The lookups pick the newest active processing by start, with id
 * as the tie-breaker, and activations are only added, never changed.
 */
package com.tormetra.base.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.simple.ProcessingtypeActivation;
import com.tormetra.base.pojo.simple.SimpleProcessing;

import java.util.List;

/**
 * Reads and writes the processings and the activations of their processing types.
 */
public class ProcessingDAO {

    private final WiSQLiteOpenHelper sqlHelper;

    public ProcessingDAO(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Null when no processing has this id.
     */
    public SimpleProcessing getObjectById(long id) {
        return sqlHelper.select(SimpleProcessing.class, id);
    }

    /**
     * The latest active processing of this type started within [from, to], null if there is none.
     */
    public SimpleProcessing getActiveProcessing(long processingtypeId, long from, long to) {
        // BETWEEN includes both ends, so a start equal to from or to matches. Example: active
        // processings of this type started at 100 and 200, with from 0 and to 150, give the one at
        // 100.
        return sqlHelper.selectFirst(SimpleProcessing.class,
                "stop IS NULL AND processingtype_id = ? AND start BETWEEN ? AND ?", "start DESC, id DESC",
                String.valueOf(processingtypeId), String.valueOf(from), String.valueOf(to));
    }

    /**
     * The active processing started last, of any type and day; null if there is none.
     */
    public SimpleProcessing getLastActiveProcessing() {
        // There is no time bound here, so a processing left open on an earlier day is still found.
        return sqlHelper.selectFirst(SimpleProcessing.class, "stop IS NULL", "start DESC, id DESC");
    }

    /**
     * A new processing gets its id here.
     */
    public void save(SimpleProcessing processing) {
        sqlHelper.update(processing);
    }

    /**
     * In the order they were activated.
     */
    public List<ProcessingtypeActivation> getProcessingtypeActivations(long processingId) {
        // Ties on activated fall back to id, so the order is always the same.
        return sqlHelper.select(ProcessingtypeActivation.class, "processing_id = ?", "activated, id",
                String.valueOf(processingId));
    }

    public void insert(ProcessingtypeActivation activation) {
        // Always adds a new row; existing activations are not changed here.
        sqlHelper.insert(activation);
    }
}
