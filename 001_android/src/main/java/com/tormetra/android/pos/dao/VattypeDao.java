package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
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
        return sqlHelper.select(Vattype.class, "country_id = ?", "id ASC", String.valueOf(countryId));
    }
}
