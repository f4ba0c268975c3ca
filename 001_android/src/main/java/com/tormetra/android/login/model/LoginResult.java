/*
 * Immutable holder for the outcome of a login attempt: a LoginStatus, a person id and an error
 * code, each possibly null and fixed at construction.
 */
package com.tormetra.android.login.model;

public class LoginResult {
    private final LoginStatus status;
    private final Long personId;
    private final String errorCode;

    public LoginResult(LoginStatus status, Long personId, String errorCode) {
        this.status = status;
        this.personId = personId;
        this.errorCode = errorCode;
    }

    public LoginStatus getStatus() {
        return status;
    }

    public Long getPersonId() {
        return personId;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
