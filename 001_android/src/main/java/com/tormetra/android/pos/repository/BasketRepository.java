/*
 * Has no state and no methods; it can only be injected.
 */
package com.tormetra.android.pos.repository;

import javax.inject.Inject;

/**
 * The stored baskets; the till only hands it on.
 */
public class BasketRepository {

    @Inject
    public BasketRepository() {
    }
}
