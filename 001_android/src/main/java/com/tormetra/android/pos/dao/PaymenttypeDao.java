/*
 * Reads payment types, and the law payment types they map to, through the shared SQLite helper.
 * The law lookups pick the lowest id when several rows match.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Paymenttypebylaw;

import javax.inject.Inject;

/**
 * Reads the paymenttype table.
 */
public class PaymenttypeDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public PaymenttypeDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Null when no payment type has this id.
     */
    public Paymenttype getObjectById(long id) {
        return sqlHelper.select(Paymenttype.class, id);
    }

    /**
     * The first law payment type with this description; null when there is none.
     */
    public Paymenttypebylaw getPaymenttypeByLawByDescription(String description) {
        // The description is bound as given, so the match is exact. With duplicates, the one with
        // the lowest id wins.
        return sqlHelper.selectFirst(Paymenttypebylaw.class, "description = ?", "id ASC", description);
    }

    /**
     * The law payment type the payment type maps to in the country; null when there is none.
     */
    public Paymenttypebylaw getPaymenttypeByLaw(long countryId, long paymenttypeId) {
        // Both country and payment type must match. With several mappings, id ASC picks the lowest
        // id.
        return sqlHelper.selectFirst(Paymenttypebylaw.class, "country_id = ? AND paymenttype_id = ?", "id ASC",
                String.valueOf(countryId), String.valueOf(paymenttypeId));
    }
}
