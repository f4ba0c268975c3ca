/*
 * Turns a core License into the app's Licence, keeping only its name and the customer's name.
 */
package com.tormetra.android.pos.data

import com.tormetra.android.licence.pojo.Licence
import de.tormetra.kmp.core.license.domain.model.License

object LicenceMapper {
    fun mapToLicence(license: License): Licence = Licence(license.name, license.customer.name)
}
