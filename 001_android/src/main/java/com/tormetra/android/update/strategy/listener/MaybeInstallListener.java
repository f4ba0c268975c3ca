/*
 * Request.maybeInstall calls one of these per outcome, calling confirmed just before the
 * strategy's install.
 */
package com.tormetra.android.update.strategy.listener;

/**
 * Hears how an offered install ended: confirmed (the installer is started), not confirmed by the
 * user, or not possible (no installable update).
 */
public interface MaybeInstallListener {
    void confirmed();

    void notConfirmed();

    void notPossible();
}
