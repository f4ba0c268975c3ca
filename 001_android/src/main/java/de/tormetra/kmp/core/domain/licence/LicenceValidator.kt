/*
 * Implementations answer from their own state, since the query takes no argument.
 */
package de.tormetra.kmp.core.domain.licence

/**
 * Decides whether the kept licence lets the app work.
 */
interface LicenceValidator {
    fun isLicenceValid(): Boolean
}
