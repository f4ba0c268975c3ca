package com.tormetra.android.session;

/**
 * Session of the one user a device is used by at a time.
 */
public interface SingleSessionController {
}
