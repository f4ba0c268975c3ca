package com.tormetra.android.pos.repository;

import javax.inject.Inject;

/**
 * The cash counting protocols; the till only hands it on.
 */
public class CashdeskCountingProtocolRepository {

    @Inject
    public CashdeskCountingProtocolRepository() {
    }
}
