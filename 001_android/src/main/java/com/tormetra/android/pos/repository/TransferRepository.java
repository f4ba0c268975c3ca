/*
 * Has no state and no methods; only its injectable constructor is present.
 */
package com.tormetra.android.pos.repository;

import javax.inject.Inject;

/**
 * The order transfers between staff; the till only hands it on.
 */
public class TransferRepository {

    @Inject
    public TransferRepository() {
    }
}
