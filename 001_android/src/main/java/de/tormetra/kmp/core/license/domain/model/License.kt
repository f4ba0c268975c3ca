/*
 * Immutable values built by LicenseStorage.fromJson, from the server's answer or from storage; as
 * data classes they compare by all fields, modules in order.
 */
package de.tormetra.kmp.core.license.domain.model

/**
 * A licence as the licence server gives it: who holds it, for which device, which modules it
 * covers and the settings (service URLs and tokens) that go with it.
 */
data class License(
    val name: String,
    val deviceId: String?,
    val pricipalId: String?,
    val customer: Customer,
    val modules: List<String>,
    val settings: Map<String, String>,
)

data class Customer(
    val id: String,
    val name: String,
    val locale: String,
)
