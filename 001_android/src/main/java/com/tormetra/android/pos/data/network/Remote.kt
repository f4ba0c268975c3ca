/*
 * Talks to wicloud v2 over OkHttp to register the device and to check its session, keeping the
 * session token and device id in private SharedPreferences. registerDevice posts the token with
 * the public key and, on a 2xx answer, stores deviceId and sessionToken. hasDeviceSession later
 * sends that stored token as a bearer header. Both run the blocking call on Dispatchers.IO, and
 * the base URL is read from LicenceRepository at each call.
 */
package com.tormetra.android.pos.data.network

import android.content.Context
import com.tormetra.android.log.WiLog
import com.tormetra.android.pos.repository.LicenceRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import de.tormetra.mobile.wicloud.client.v2.models.signing.JSONWebKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The calls the setup screen makes to wicloud v2, whose base URL is the licence setting
 * `wicloud_v2_url`. The device session wicloud gives at registration is kept in the app's private
 * preferences.
 *
 * - `POST {base}devices/registration` with `{"token": "...", "publicKey": {JSON web key}}`:
 *   200 `{"deviceId": "...", "sessionToken": "..."}` registers the device; 4xx
 *   `{"message": "..."}` refuses the token.
 * - `GET {base}devices/session` with `Authorization: Bearer {sessionToken}`: 200
 *   `{"deviceId": "..."}` while the session is valid, 401 `{"message": "..."}` otherwise.
 */
@Singleton
class Remote @Inject constructor(
    private val licenceRepository: LicenceRepository,
    @ApplicationContext private val context: Context,
) {

    /**
     * One client for every call of this singleton, so all requests share its connection pool.
     */
    private val client = OkHttpClient()

    /**
     * True when a device session is kept here and wicloud still accepts it. Without a kept
     * session wicloud is not asked; a failed call counts as no session.
     */
    suspend fun hasDeviceSession(): Boolean {
        // The token exists only after a successful postRegistration. Nothing here removes it, so a
        // session wicloud refused is still sent on the next check.
        val sessionToken = preferences().getString(KEY_SESSION_TOKEN, null) ?: return false
        return try {
            withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url(licenceRepository.wicloudServiceUrlV2 + PATH_SESSION)
                    .header("Authorization", "Bearer $sessionToken")
                    .build()
                // use closes the response. Any 2xx status counts as a valid session and the body
                // is not read, so a 401 simply gives false.
                client.newCall(request).execute().use { it.isSuccessful }
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            WiLog.e(ex)
            false
        }
    }

    /**
     * Registers this device with the registration token and its public key. On success the
     * device id and session are kept and onSuccess runs; a refused token gives onFailure with
     * wicloud's message; a call that could not be made gives onException. The callbacks run in the
     * caller's context.
     */
    suspend fun registerDevice(
        token: String,
        publicKey: JSONWebKey,
        onSuccess: () -> Unit,
        onFailure: (WicloudErrorResponse) -> Unit,
        onException: (Throwable) -> Unit,
    ) {
        // Network, HTTP-client and JSON errors inside postRegistration all reach onException. One
        // example is a 2xx answer lacking deviceId or sessionToken, and in that case nothing is
        // stored.
        val refusal = try {
            withContext(Dispatchers.IO) { postRegistration(token, publicKey) }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            onException(ex)
            return
        }
        // The callbacks run outside the try, so an exception they throw goes to the caller, not to
        // onException.
        if (refusal == null) {
            onSuccess()
        } else {
            onFailure(refusal)
        }
    }

    /**
     * Returns null when wicloud registered the device (id and session are then kept), else its
     * refusal.
     */
    private fun postRegistration(token: String, publicKey: JSONWebKey): WicloudErrorResponse? {
        val body = JSONObject()
            .put("token", token)
            .put("publicKey", toJson(publicKey))
            .toString()
            .toRequestBody(JSON)
        val request = Request.Builder()
            .url(licenceRepository.wicloudServiceUrlV2 + PATH_REGISTRATION)
            .post(body)
            .build()
        client.newCall(request).execute().use { response ->
            val answer = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // An answer that is not wicloud's JSON (e.g. from a proxy) gives no message.
                val message = runCatching { JSONObject(answer).optString("message", null) }.getOrNull()
                return WicloudErrorResponse(message)
            }
            val json = JSONObject(answer)
            // Both getString calls run before apply, so a missing key throws before anything is
            // written. apply then saves in the background.
            preferences().edit()
                .putString(KEY_DEVICE_ID, json.getString("deviceId"))
                .putString(KEY_SESSION_TOKEN, json.getString("sessionToken"))
                .apply()
            return null
        }
    }

    /**
     * Only these six key fields are sent, under their JSON web key names.
     */
    private fun toJson(key: JSONWebKey): JSONObject = JSONObject()
        .put("kty", key.kty)
        .put("n", key.n)
        .put("e", key.e)
        .put("kid", key.kid)
        .put("alg", key.alg)
        .put("use", key.use)

    private fun preferences() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private companion object {
        const val PATH_REGISTRATION = "devices/registration"
        const val PATH_SESSION = "devices/session"
        const val PREFERENCES = "wicloud_v2"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_SESSION_TOKEN = "session_token"
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

