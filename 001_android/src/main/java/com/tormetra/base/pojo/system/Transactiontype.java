/*
 * Names the one transaction type the code uses, BELEG, with its system-table id 1.
 */
package com.tormetra.base.pojo.system;

/**
 * Transaction types of an order (DSFinV-K BON_TYP); ids of the system table in the DSFinV-K order.
 */
public enum Transactiontype {
    BELEG(1);

    private final long id;

    Transactiontype(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
