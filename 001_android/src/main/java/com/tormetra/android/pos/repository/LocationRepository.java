/*
 * Resolves a location by id through the booth DAO and returns the result unchanged, null included.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.base.pojo.Location;

import javax.inject.Inject;

/**
 * The locations of the principal.
 */
public class LocationRepository {

    private final BoothDao boothDao;

    @Inject
    public LocationRepository(BoothDao boothDao) {
        this.boothDao = boothDao;
    }

    public Location getLocationById(long id) {
        return boothDao.getLocationById(id);
    }
}
