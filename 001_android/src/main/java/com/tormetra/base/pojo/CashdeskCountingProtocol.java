/*
 * One count of the cash in the drawer, tied to its cashbook. It is built through the four-argument
 * constructor and has no getters, so its fields cannot be read back through this class.
 */
package com.tormetra.base.pojo;

/**
 * The cash counted in the cashdesk within a cashbook, with the cashier's note.
 */
public class CashdeskCountingProtocol {

    private long id;

    private long cashbook_id;

    private Double value;

    private String note;

    /**
     * Ms UTC.
     */
    private long creationtime;

    public CashdeskCountingProtocol() {
    }

    /**
     * Leaves id at 0; value is boxed and may be passed as null.
     */
    public CashdeskCountingProtocol(long cashbook_id, Double value, String note, long creationtime) {
        this.cashbook_id = cashbook_id;
        this.value = value;
        this.note = note;
        this.creationtime = creationtime;
    }
}
