/*
 * Builds a JWK from the base64url forms of the RSA modulus and exponent, and hashes those same two
 * strings to get the key id. It holds no state, so the same key always gives an identical result.
 */
package com.tormetra.android.pos.wicloud.utils

import de.tormetra.mobile.wicloud.client.v2.models.signing.JSONWebKey
import java.math.BigInteger
import java.security.MessageDigest
import java.security.interfaces.RSAPublicKey
import java.util.Base64

/**
 * Turns the device's RSA public key into the JSON web key wicloud v2 registers the device with.
 * The key id is the key's RFC 7638 thumbprint, so the same key always has the same id.
 */
class WicloudKeyHelper {

    fun getPublicKeyAsJSONWebKeyInput(publicKey: RSAPublicKey): JSONWebKey {
        val n = base64Url(publicKey.modulus)
        val e = base64Url(publicKey.publicExponent)
        return JSONWebKey(
            kty = "RSA",
            n = n,
            e = e,
            kid = thumbprint(n, e),
            alg = "RS256",
            use = "sig",
        )
    }

    /** Big-endian unsigned bytes of the value, base64url without padding (RFC 7518 6.3.1). */
    private fun base64Url(value: BigInteger): String {
        var bytes = value.toByteArray()
        // toByteArray adds a sign byte when the top bit is set; a JWK leaves it out.
        if (bytes.size > 1 && bytes[0] == 0.toByte()) {
            // A 2048-bit modulus comes back as 257 bytes with a leading zero and is cut to 256.
            // The exponent 65537 is the three bytes 01 00 01, with no sign byte.
            bytes = bytes.copyOfRange(1, bytes.size)
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    /** SHA-256 over the required members in lexical order, without whitespace (RFC 7638). */
    private fun thumbprint(n: String, e: String): String {
        // Members come in the order e, kty, n, and the values are already base64url, so no JSON
        // escaping is needed.
        val json = "{\"e\":\"$e\",\"kty\":\"RSA\",\"n\":\"$n\"}"
        val digest = MessageDigest.getInstance("SHA-256").digest(json.toByteArray(Charsets.UTF_8))
        // The 32 digest bytes become 43 characters, since the padding is left out.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
    }
}
