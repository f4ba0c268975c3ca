/*
 * Checks a new password and its repeat independently, so both fields can show their error at the
 * same time.
 */
package com.tormetra.base.util;

/**
 * The rule for a new password: at least 6 characters, entered twice the same.
 */
public final class PasswordValidator {

    public static final int MIN_LENGTH = 6;

    /**
     * Per field the error text, null where the field is fine.
     */
    public static class ValidationResult {
        public String newPasswordError;
        public String confirmPasswordError;
        public boolean isValid;
    }

    private PasswordValidator() {
    }

    public static ValidationResult validateNewPassword(String newPassword, String confirmPassword) {
        ValidationResult result = new ValidationResult();
        // Neither argument may be null. An empty field gets its own message, which is checked
        // before the length rule.
        if (newPassword.isEmpty()) {
            result.newPasswordError = "Bitte ein Passwort eingeben";
        } else if (newPassword.length() < MIN_LENGTH) {
            result.newPasswordError = "Das Passwort muss mindestens " + MIN_LENGTH + " Zeichen lang sein";
        }
        if (confirmPassword.isEmpty()) {
            result.confirmPasswordError = "Bitte das Passwort wiederholen";
        } else if (!confirmPassword.equals(newPassword)) {
            result.confirmPasswordError = "Die Passw\u00f6rter stimmen nicht \u00fcberein";
        }
        // The result is valid only when neither field has an error.
        result.isValid = result.newPasswordError == null && result.confirmPasswordError == null;
        return result;
    }
}
