/*
 * Extends the product-order access with a constructor that also accepts the cashdesk number-state
 * access. It only passes the SQLite helper to the parent, so it behaves the same as the parent.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * The productorder access together with the cashdesk's number state.
 */
public class ProductorderDaoImpl extends ProductorderDao {

    @Inject
    public ProductorderDaoImpl(WiSQLiteOpenHelper sqlHelper, CashdesknumberstateDao cashdesknumberstateDao) {
        // Only the helper reaches the parent; the number-state argument is not stored.
        super(sqlHelper);
    }
}
