/*
 * Hashes and stores a person's first password. hashPassword is static and depends only on its
 * arguments, so anyone holding the stored salt can recompute the hash for an entered password and
 * compare the two. saveNewPassword draws a fresh salt, hashes the password with it and saves the
 * person through WibaseDatabaseController. It reports the outcome through the callback rather than
 * through a return value or an exception.
 */
package com.tormetra.base.util;

import com.tormetra.base.WibaseDatabaseController;
import com.tormetra.base.pojo.Person;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Persons' passwords: a person's password is stored as SHA-256 (lower-case hex) over its salt, ":"
 * and the password.
 */
public class PasswordManager {

    /**
     * Hears whether the password was saved.
     */
    public interface PasswordSaveCallback {
        /**
         * saveNewPassword calls exactly one of these, on the calling thread, before it returns.
         */
        void onSuccess();

        void onError(String message);
    }

    private final WibaseDatabaseController databaseController;

    /**
     * One generator per manager, reused for every salt.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Package-private; code outside the package gets instances from PasswordManagerFactory.create.
     */
    PasswordManager(WibaseDatabaseController databaseController) {
        this.databaseController = databaseController;
    }

    public static String hashPassword(String salt, String password) {
        try {
            // The ':' keeps salt and password apart in the hashed text. UTF-8 fixes the bytes, so
            // a non-ASCII password hashes the same on any device.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lower-case hex digits, with a leading zero where needed,
                // so the 32-byte digest gives 64 characters. Negative bytes print as their
                // unsigned value, for example -1 as ff and 10 as 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the first password of a person who has none yet, with a new random salt.
     */
    public void saveNewPassword(Long personId, String password, PasswordSaveCallback callback) {
        // An unknown id is reported through the callback instead of throwing.
        Person person = databaseController.getPerson(personId);
        if (person == null) {
            callback.onError("Person nicht gefunden");
            return;
        }
        // Only a person without a hash gets one here; changing an existing password is refused.
        if (person.getPasswordhash() != null) {
            callback.onError("F\u00fcr diese Person ist bereits ein Passwort gesetzt");
            return;
        }
        // The 16 random bytes become a 32-character lower-case hex salt, in the same format as the
        // hash.
        byte[] saltBytes = new byte[16];
        random.nextBytes(saltBytes);
        StringBuilder salt = new StringBuilder();
        for (byte b : saltBytes) {
            salt.append(String.format("%02x", b));
        }
        // The salt is set on the person first and read back for hashing, so the stored salt and
        // hash belong together.
        person.setPasswordsalt(salt.toString());
        person.setPasswordhash(hashPassword(person.getPasswordsalt(), password));
        // Success is reported only after the save call returns; an exception thrown by the save
        // would skip both callbacks.
        databaseController.savePerson(person);
        callback.onSuccess();
    }
}
