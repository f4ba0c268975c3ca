/*
 * Queries payment service providers through the shared open helper; only the active one can be
 * read.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Paymentserviceprovider;

import javax.inject.Inject;

/**
 * The card payment providers of the synced shop.
 */
public class PaymentServiceProviderRepository {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public PaymentServiceProviderRepository(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The active provider; null when the shop has none.
     */
    public Paymentserviceprovider getActivePaymentserviceprovider() {
        // No ordering is given, so when several rows have active = 1 the query does not choose
        // among them.
        return sqlHelper.selectFirst(Paymentserviceprovider.class, "active = 1", null);
    }
}
