/*
 * Holds what a credentials login returned, adding the created session to the status, person id and
 * error code kept by LoginResult.
 */
package com.tormetra.android.session.pojo;

import com.tormetra.android.login.model.LoginResult;
import com.tormetra.android.login.model.LoginStatus;

/**
 * The outcome of a login by credentials: the login result and, on success, the new session.
 */
public class SessionCreationResult extends LoginResult {

    /**
     * Set once in the constructor and handed out as is.
     */
    private final SessionContext sessionContext;

    public SessionCreationResult(LoginStatus status, Long personId, String errorCode, SessionContext sessionContext) {
        super(status, personId, errorCode);
        this.sessionContext = sessionContext;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }
}
