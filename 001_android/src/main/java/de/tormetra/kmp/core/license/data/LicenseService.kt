/*
 * Builds the licence URL from the server address and device id, makes one GET with five-second
 * connect and read limits, and parses a 200 answer with LicenseStorage.fromJson. Any other status,
 * a network failure or malformed JSON throws, and LicenseManager catches it.
 */
package de.tormetra.kmp.core.license.data

import de.tormetra.kmp.core.license.domain.model.License
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * The licence server's client: GET {server}license?device={id} answers the device's licence as
 * JSON; any other status is a refusal.
 */
class LicenseService {

    fun fetch(serverUrl: String, deviceId: String): License {
        // Adds a missing trailing slash, so a base with or without one gives the same request
        // path.
        val base = if (serverUrl.endsWith("/")) serverUrl else "$serverUrl/"
        // The id is URL-encoded so characters such as & or spaces cannot break the query.
        val connection = URL(base + "license?device=" + URLEncoder.encode(deviceId, "UTF-8"))
            .openConnection() as HttpURLConnection
        connection.connectTimeout = 5_000
        connection.readTimeout = 5_000
        try {
            val status = connection.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                throw IOException("Lizenzserver antwortet $status")
            }
            return LicenseStorage.fromJson(JSONObject(connection.inputStream.bufferedReader().readText()))
        } finally {
            // Runs on every path, a refused status or a parse error included.
            connection.disconnect()
        }
    }
}
