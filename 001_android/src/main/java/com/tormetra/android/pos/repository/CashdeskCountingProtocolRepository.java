/*
 * Writes counting protocols to the database through the shared open helper; nothing here reads
 * them back.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.CashdeskCountingProtocol;

import javax.inject.Inject;

/**
 * The cash counting protocols.
 */
public class CashdeskCountingProtocolRepository {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public CashdeskCountingProtocolRepository(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Always goes through insert and never update, whatever state the protocol is in.
     */
    public void save(CashdeskCountingProtocol protocol) {
        sqlHelper.insert(protocol);
    }
}
