/*
 * Stateless with an empty injectable constructor, so the single instance Dagger provides carries
 * no data between its users.
 */
package com.tormetra.android.pos.print;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The online receipts of the orders. Injected into the online receipt workers and the till; it
 * has no reads of its own yet, the orders' online receipt references are read through
 * ProductorderRepository.
 */
@Singleton
public class OnlinereceiptRepository {

    @Inject
    public OnlinereceiptRepository() {
    }
}
