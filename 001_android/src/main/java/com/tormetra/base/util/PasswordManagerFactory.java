/*
 * Lets code outside this package build a PasswordManager, whose constructor is package-private.
 * The private constructor keeps this class from being instantiated.
 */
package com.tormetra.base.util;

import com.tormetra.base.WibaseDatabaseController;

/**
 * Builds the password manager on the wibase tables.
 */
public final class PasswordManagerFactory {

    private PasswordManagerFactory() {
    }

    public static PasswordManager create(WibaseDatabaseController databaseController) {
        return new PasswordManager(databaseController);
    }
}
