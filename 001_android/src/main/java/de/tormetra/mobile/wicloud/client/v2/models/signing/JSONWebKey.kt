package de.tormetra.mobile.wicloud.client.v2.models.signing

/**
 * A public key as a JSON web key (RFC 7517), as wicloud v2 takes a device's signing key.
 * For an RSA key: [kty] "RSA", modulus [n] and exponent [e] base64url-encoded without padding,
 * [kid] the key's id, [alg] the signing algorithm, [use] "sig".
 */
data class JSONWebKey(
    val kty: String,
    val n: String,
    val e: String,
    val kid: String? = null,
    val alg: String? = null,
    val use: String? = null,
)
