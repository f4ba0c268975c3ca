/*
 * Has no fields or methods; only its injectable constructor exists.
 */
package com.tormetra.android.pos.repository;

import javax.inject.Inject;

/**
 * The workflow log; the till only hands it on.
 */
public class WorkflowRepository {

    @Inject
    public WorkflowRepository() {
    }
}
