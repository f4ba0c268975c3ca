/*
 * Looks up VAT types by handing each query to VattypeDao unchanged. It offers two lookups: all
 * types for a country by country id, or the one type that applies to a packing unit, found by
 * country ISO code.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.VattypeDao;
import com.tormetra.base.pojo.Vattype;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Access to the VAT types of the countries.
 */
@Singleton
public class VatRepository {

    private final VattypeDao vattypeDao;

    @Inject
    public VatRepository(VattypeDao vattypeDao) {
        this.vattypeDao = vattypeDao;
    }

    public List<Vattype> getVattypesByCountryId(long countryId) {
        return vattypeDao.getVattypesByCountryId(countryId);
    }

    public Vattype getVattypeByCountryISOCodeAndPackingunitId(String countryISOCode, long packingunitId) {
        return vattypeDao.getVattypeByCountryISOCodeAndPackingunitId(countryISOCode, packingunitId);
    }
}
