/*
 * Looks up the booth configuration through the DAO, using the booth id stored in preferences. When
 * the lookup returns null it hands back a freshly constructed Boothconfig instead, so callers
 * never receive null.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.BoothconfigDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.PaymenttypeconfigDao;
import com.tormetra.base.pojo.Boothconfig;

import javax.inject.Inject;

/**
 * Access to the configuration of the device's booth (its settings and payment types).
 */
public class BoothconfigRepository {

    private final WicashPreferencesRepository preferencesRepository;
    private final BoothconfigDao boothconfigDao;

    /**
     * The payment type, payment type config and booth DAOs are accepted for injection but not
     * kept; only the preferences and the booth config DAO are stored.
     */
    @Inject
    public BoothconfigRepository(WicashPreferencesRepository preferencesRepository, BoothconfigDao boothconfigDao,
                                 PaymenttypeconfigDao paymenttypeconfigDao, PaymenttypeDao paymenttypeDao, BoothDao boothDao) {
        this.preferencesRepository = preferencesRepository;
        this.boothconfigDao = boothconfigDao;
    }

    /**
     * The configuration of the device's booth; an empty one (all checks off) when the booth has
     * none. The flag is not used.
     */
    public Boothconfig getCurrentBoothConfig(boolean refresh) {
        // The booth id is read from preferences on every call, so a changed booth is picked up on
        // the next lookup without a new instance.
        Boothconfig boothconfig = boothconfigDao.getBoothconfigByBoothId(preferencesRepository.getBoothId());
        return boothconfig != null ? boothconfig : new Boothconfig();
    }
}
