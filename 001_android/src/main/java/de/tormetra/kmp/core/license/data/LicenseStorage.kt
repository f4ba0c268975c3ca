/*
 * Persists the licence as JSON text, the server address and the device id in one private
 * preferences file, and converts between License and JSON for both this store and LicenseService.
 * Writes use apply, which updates the in-memory values at once and writes the file later.
 */
package de.tormetra.kmp.core.license.data

import android.content.Context
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The licence manager's own storage: the kept licence, the licence server's address and this
 * device's id, in the app's private preferences.
 */
class LicenseStorage(context: Context, private val defaultServerUrl: String) {

    private val prefs = context.getSharedPreferences("wikmp_license", Context.MODE_PRIVATE)

    /**
     * A stored address wins; the constructor's default is used only while none was set.
     */
    fun serverUrl(): String = prefs.getString(KEY_SERVER_URL, null) ?: defaultServerUrl

    fun setServerUrl(url: String) {
        prefs.edit().putString(KEY_SERVER_URL, url).apply()
    }

    /** A random id made on first use; the licence server knows the device by it. */
    fun deviceId(): String = prefs.getString(KEY_DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }

    /**
     * Null when nothing was kept; a kept string that is not valid JSON throws JSONException.
     */
    fun load(): License? = prefs.getString(KEY_LICENSE, null)?.let { fromJson(JSONObject(it)) }

    fun save(license: License) {
        prefs.edit().putString(KEY_LICENSE, toJson(license).toString()).apply()
    }

    companion object {
        private const val KEY_LICENSE = "license"
        private const val KEY_SERVER_URL = "license_server_url"
        private const val KEY_DEVICE_ID = "device_id"

        /**
         * name, and customer with its id, name and locale, are required and throw JSONException
         * when missing; modules and settings default to empty, and a missing deviceId or
         * principalId reads as empty text and becomes null.
         */
        fun fromJson(json: JSONObject): License {
            val customer = json.getJSONObject("customer")
            val modules = json.optJSONArray("modules") ?: JSONArray()
            val settings = json.optJSONObject("settings") ?: JSONObject()
            return License(
                name = json.getString("name"),
                deviceId = json.optString("deviceId").ifEmpty { null },
                pricipalId = json.optString("principalId").ifEmpty { null },
                customer = Customer(customer.getString("id"), customer.getString("name"), customer.getString("locale")),
                modules = (0 until modules.length()).map { modules.getString(it) },
                settings = settings.keys().asSequence().associateWith { settings.getString(it) },
            )
        }

        /**
         * JSONObject.put with a null value removes the key, so a null deviceId or pricipalId is
         * written as absent and fromJson reads it back as null.
         */
        fun toJson(license: License): JSONObject = JSONObject()
            .put("name", license.name)
            .put("deviceId", license.deviceId)
            .put("principalId", license.pricipalId)
            .put("customer", JSONObject().put("id", license.customer.id).put("name", license.customer.name)
                .put("locale", license.customer.locale))
            .put("modules", JSONArray(license.modules))
            .put("settings", JSONObject(license.settings))
    }
}
