/*
 * One shared instance, through the Singleton scope, forwards principal lookups by id or by booth
 * id to the DAO and returns the results unchanged.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.base.pojo.Principal;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Access to the principals, each with its customer (billing address and country included).
 */
@Singleton
public class PrincipalRepository {

    private final PrincipalDao principalDao;

    /**
     * Under the Singleton scope this constructor runs once, so every user shares the same DAO.
     */
    @Inject
    public PrincipalRepository(PrincipalDao principalDao) {
        this.principalDao = principalDao;
    }

    /**
     * Null when no principal has this id.
     */
    public Principal getPrincipalById(long id) {
        return principalDao.getObjectById(id);
    }

    /**
     * The principal of the booth; null when the booth or its principal is unknown.
     */
    public Principal getPrincipalByBoothId(long boothId) {
        return principalDao.getObjectByBoothId(boothId);
    }
}
