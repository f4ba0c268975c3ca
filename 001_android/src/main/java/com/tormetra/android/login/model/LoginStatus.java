/*
 * Three outcomes a login attempt can report, one per constant.
 */
package com.tormetra.android.login.model;

public enum LoginStatus {
    SUCCESS,
    PASSWORD_NOT_SET,
    INVALID_CREDENTIALS
}
