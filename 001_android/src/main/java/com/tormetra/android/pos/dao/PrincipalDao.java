package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Customer;
import com.tormetra.base.pojo.Principal;

import javax.inject.Inject;

/**
 * Reads the principal table.
 */
public class PrincipalDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public PrincipalDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The principal with its customer (null when that is unknown) attached; null when no
     * principal has this id.
     */
    public Principal getObjectById(long id) {
        Principal principal = sqlHelper.select(Principal.class, id);
        if (principal != null) {
            principal.setCustomer(sqlHelper.select(Customer.class, principal.getCustomer_id()));
        }
        return principal;
    }
}
