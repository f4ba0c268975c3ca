/*
 * Holds a law-specific cashpoint closing record together with the cashbook it belongs to. Both are
 * set once by the constructor into final fields, and the type parameter gives callers the concrete
 * closing type back.
 */
package com.tormetra.android.pos.law.dfka.pojo;

import com.tormetra.android.pos.law.CashpointClosingDataByLaw;
import com.tormetra.base.pojo.Cashbook;

public class UnrecoveredCashpointClosing<T extends CashpointClosingDataByLaw> {

    private final T cashpointclosing;
    private final Cashbook cashbook;

    public UnrecoveredCashpointClosing(T cashpointclosing, Cashbook cashbook) {
        this.cashpointclosing = cashpointclosing;
        this.cashbook = cashbook;
    }

    public T getCashpointclosing() {
        return cashpointclosing;
    }

    public Cashbook getCashbook() {
        return cashbook;
    }
}
