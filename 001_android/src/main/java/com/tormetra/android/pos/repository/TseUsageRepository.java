/*
 * Passes TSE usage reads and updates for a cashdesk straight through to TseUsageDao and adds no
 * logic of its own.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.TseUsageDao;
import com.tormetra.base.pojo.Tseusing;

import javax.inject.Inject;

/**
 * The TSE usages of the cashdesks, as far as they are reported to wicloud.
 */
public class TseUsageRepository {

    private final TseUsageDao tseUsageDao;

    @Inject
    public TseUsageRepository(TseUsageDao tseUsageDao) {
        this.tseUsageDao = tseUsageDao;
    }

    /**
     * The usage the cashdesk currently signs with (started, not ended); with onlyNotSent only if
     * it has not been reported to wicloud yet. Null when there is none.
     */
    public Tseusing getActiveTSEUsingToSendToWicloud(long cashdeskId, boolean onlyNotSent) {
        return tseUsageDao.getActiveTseusing(cashdeskId, onlyNotSent);
    }

    /**
     * Which usage counts as first is decided by TseUsageDao; nothing here sorts or filters.
     */
    public Tseusing getFirstTSEUsing(long cashdeskId) {
        return tseUsageDao.getFirstTseusing(cashdeskId);
    }

    /**
     * Writes the changed usage back through the DAO. Nothing is cached in this class, so later
     * reads see whatever the DAO stored.
     */
    public void update(Tseusing tseusing) {
        tseUsageDao.update(tseusing);
    }
}
