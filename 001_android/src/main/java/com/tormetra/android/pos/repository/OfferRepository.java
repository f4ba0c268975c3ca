/*
 * Has no state or behaviour; its injectable constructor only lets it be passed to
 * ProductorderRepository.
 */
package com.tormetra.android.pos.repository;

import javax.inject.Inject;

/**
 * The offers of the packing units; the till only hands it on.
 */
public class OfferRepository {

    @Inject
    public OfferRepository() {
    }
}
