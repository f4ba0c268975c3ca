package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.BoothconfigDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.PaymenttypeconfigDao;

import javax.inject.Inject;

/**
 * Access to the configuration of the device's booth (its settings and payment types).
 */
public class BoothconfigRepository {

    @Inject
    public BoothconfigRepository(WicashPreferencesRepository preferencesRepository, BoothconfigDao boothconfigDao,
                                 PaymenttypeconfigDao paymenttypeconfigDao, PaymenttypeDao paymenttypeDao, BoothDao boothDao) {
    }
}
