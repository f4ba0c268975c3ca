/*
 * Has no state and no methods; its injectable constructor lets it be provided by injection.
 */
package com.tormetra.android.pos.repository;

import javax.inject.Inject;

/**
 * The safebag protocols; the till only hands it on.
 */
public class SafebagprotocolRepository {

    @Inject
    public SafebagprotocolRepository() {
    }
}
