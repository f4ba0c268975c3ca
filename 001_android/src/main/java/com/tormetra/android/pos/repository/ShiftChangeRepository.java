/*
 * Has no fields or methods; only its injectable constructor exists.
 */
package com.tormetra.android.pos.repository;

import javax.inject.Inject;

/**
 * The shift changes; the till only hands it on.
 */
public class ShiftChangeRepository {

    @Inject
    public ShiftChangeRepository() {
    }
}
