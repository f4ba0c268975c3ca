/*
 * One shared instance, through the Singleton scope, forwards customer lookups by id to the DAO
 * without caching or changing the result.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.CustomerDao;
import com.tormetra.base.pojo.Customer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Access to the customers (the principals' companies and the booths' shop-in-shop customers).
 */
@Singleton
public class CustomerRepository {

    private final CustomerDao customerDao;

    @Inject
    public CustomerRepository(CustomerDao customerDao) {
        this.customerDao = customerDao;
    }

    /**
     * The customer with its billing address and country; null when no customer has this id.
     */
    public Customer getCustomerById(long id) {
        return customerDao.getObjectById(id);
    }
}
