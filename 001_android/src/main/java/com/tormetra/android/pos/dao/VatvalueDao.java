/*
 * Looks up VAT rates in the local SQLite store through WiSQLiteOpenHelper and returns them as
 * Vattype objects with the rate put into ustvalue. Both public methods end in withValue, which
 * loads the vat value's Vattype row and writes the rate into it, so a returned Vattype describes
 * one particular vat value rather than the type in general.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Vattype;
import com.tormetra.base.pojo.Vatvalue;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Reads the vat values (the rates of a vattype over time).
 */
public class VatvalueDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public VatvalueDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The vattypes of the country with a value valid at the time, each with that value as
     * ustvalue, the latest valid first. Vat values are the same for all principals.
     */
    public List<Vattype> getVattypes(long countryId, long principalId, long dateMillis) {
        // The one millisecond string serves both bounds, and both are inclusive: for date 2000, a
        // value from 1000 with no validto matches, and so does one with validto exactly 2000,
        // while one ending at 1500 does not.
        String date = String.valueOf(dateMillis);
        List<Vattype> vattypes = new ArrayList<>();
        // ensureTable gives the vattype table name for the subquery that keeps only the country's
        // types. Several values of one type valid at that date each give their own entry.
        for (Vatvalue vatvalue : sqlHelper.select(Vatvalue.class, "validfrom <= ? AND (validto IS NULL OR validto >= ?)"
                + " AND vattype_id IN (SELECT id FROM " + sqlHelper.ensureTable(Vattype.class) + " WHERE country_id = ?)",
                "validfrom DESC, vattype_id ASC", date, date, String.valueOf(countryId))) {
            vattypes.add(withValue(vatvalue));
        }
        return vattypes;
    }

    /**
     * The vattype of the vat value with that value as ustvalue; null when either is unknown.
     */
    public Vattype getVattypeByVatvalueId(Long vatvalueId) {
        Vatvalue vatvalue = sqlHelper.select(Vatvalue.class, vatvalueId);
        return vatvalue != null ? withValue(vatvalue) : null;
    }

    /**
     * Sets the rate on the object that select returned; when the vattype row is not found, null
     * comes back and nothing is set.
     */
    private Vattype withValue(Vatvalue vatvalue) {
        Vattype vattype = sqlHelper.select(Vattype.class, vatvalue.getVattype_id());
        if (vattype != null) {
            vattype.setUstvalue(vatvalue.getValue());
        }
        return vattype;
    }
}
