/*
 * Looks up packing units by id through the DAO. The injectable constructor takes only the DAO. The
 * second constructor also accepts settings, booth config and unit access but keeps only the DAO.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.PackingunitDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.dao.UnitDao;
import com.tormetra.base.pojo.Packingunit;

import javax.inject.Inject;

/**
 * Access to the packing units (the products as sold).
 */
public class PackingunitRepository {

    private final PackingunitDao packingunitDao;

    @Inject
    public PackingunitRepository(PackingunitDao packingunitDao) {
        this.packingunitDao = packingunitDao;
    }

    /**
     * As the law data builds it, with the settings, booth configuration and units at hand.
     */
    public PackingunitRepository(PackingunitDao packingunitDao, SettingsDao settingsDao,
                                 BoothconfigRepository boothconfigRepository, UnitDao unitDao) {
        // Delegates, so both constructors leave the object in the same state; the extra arguments
        // are dropped.
        this(packingunitDao);
    }

    /**
     * Null when no packing unit has this id.
     */
    public Packingunit getPackingunitById(long id) {
        return packingunitDao.getObjectById(id);
    }
}
