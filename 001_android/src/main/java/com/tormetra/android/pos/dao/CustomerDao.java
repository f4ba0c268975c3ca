/*
 * Loads customers through the shared SQLite helper and hangs related rows onto them by hand. The
 * chain runs customer, then billing address, then the address's country, each as a separate lookup
 * by id. The booth table is used only as a subquery to pick out customers that have a booth.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Customer;

import java.util.List;

import javax.inject.Inject;

/**
 * Reads the customer table, each customer with its billing address and that address's country.
 */
public class CustomerDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public CustomerDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The customer with its billing address and the address's country attached (null where
     * unknown); null when no customer has this id.
     */
    public Customer getObjectById(long id) {
        Customer customer = sqlHelper.select(Customer.class, id);
        // The billing address id can be null, and then no address lookup happens and the customer
        // is returned without one.
        if (customer != null && customer.getBillingaddress_id() != null) {
            Address address = sqlHelper.select(Address.class, customer.getBillingaddress_id());
            if (address != null) {
                // The country is looked up only when the address row exists. An unknown country id
                // leaves the country null.
                address.setCountry(sqlHelper.select(Country.class, address.getCountry_id()));
            }
            // The address is set even when its lookup returned null, so the field then holds null
            // rather than an older value.
            customer.setBillingaddress(address);
        }
        return customer;
    }

    /**
     * The customers selling in another's booth (shop-in-shop, the booth's customer), by id.
     */
    public List<Customer> getAgencyCustomers() {
        // Because of IN, a customer named by several booths still appears once. Customers without
        // any booth are never listed.
        return sqlHelper.select(Customer.class, "id IN (SELECT customer_id FROM " + sqlHelper.ensureTable(Booth.class)
                + ")", "id ASC");
    }
}
