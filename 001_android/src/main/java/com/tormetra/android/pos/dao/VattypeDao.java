/*
 * Reads VAT types through the shared SQLite helper, either all types of a country or the type that
 * a packing unit refers to, checked against a country's ISO code. The second lookup runs as one
 * query with subqueries on the packing-unit and country tables named by ensureTable.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Vattype;

import java.util.List;

import javax.inject.Inject;

/**
 * Reads the vattype table.
 */
public class VattypeDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public VattypeDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The vattypes of the country, by id; empty when it has none.
     */
    public List<Vattype> getVattypesByCountryId(long countryId) {
        // id ASC keeps the list order stable between calls.
        return sqlHelper.select(Vattype.class, "country_id = ?", "id ASC", String.valueOf(countryId));
    }

    /**
     * The packing unit's vattype if it belongs to the country with the ISO code (isoabbreviation);
     * else null.
     */
    public Vattype getVattypeByCountryISOCodeAndPackingunitId(String countryISOCode, long packingunitId) {
        // An unknown packing unit makes the first subquery NULL, so nothing matches. IN accepts
        // every country that carries the ISO code, and a code matching no country gives null.
        return sqlHelper.selectFirst(Vattype.class, "id = (SELECT vattype_id FROM " + sqlHelper.ensureTable(Packingunit.class)
                + " WHERE id = ?) AND country_id IN (SELECT id FROM " + sqlHelper.ensureTable(Country.class)
                + " WHERE isoabbreviation = ?)", null, String.valueOf(packingunitId), countryISOCode);
    }
}
