/*
 * Loads a principal through the shared SQLite helper, either by its own id or through a booth's
 * principal_id, and then attaches its customer. The customer is filled in by a CustomerDao built
 * here on the same helper, so the principal comes back with customer, billing address and country
 * in one call.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Principal;

import javax.inject.Inject;

/**
 * Reads the principal table.
 */
public class PrincipalDao {

    private final WiSQLiteOpenHelper sqlHelper;
    private final CustomerDao customerDao;

    @Inject
    public PrincipalDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
        // Built directly on the same helper instead of being injected, so both objects read the
        // same database.
        this.customerDao = new CustomerDao(sqlHelper);
    }

    /**
     * The principal with its customer (null when that is unknown) attached, the customer with
     * its billing address and country; null when no principal has this id.
     */
    public Principal getObjectById(long id) {
        return withCustomer(sqlHelper.select(Principal.class, id));
    }

    /**
     * As getObjectById, for the principal of the booth; null when the booth is unknown.
     */
    public Principal getObjectByBoothId(long boothId) {
        String boothTable = sqlHelper.ensureTable(Booth.class);
        // The scalar subquery yields NULL for an unknown booth, and id = NULL matches no row,
        // which makes the result null.
        return withCustomer(sqlHelper.selectFirst(Principal.class,
                "id = (SELECT principal_id FROM " + boothTable + " WHERE id = ?)", null, String.valueOf(boothId)));
    }

    private Principal withCustomer(Principal principal) {
        if (principal != null) {
            // The customer lookup follows on to the billing address and country, so a single
            // principal costs up to four reads.
            principal.setCustomer(customerDao.getObjectById(principal.getCustomer_id()));
        }
        return principal;
    }
}
