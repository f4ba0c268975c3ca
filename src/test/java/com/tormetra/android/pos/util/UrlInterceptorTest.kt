/*
 * Sends real OkHttp calls through UrlInterceptor to a loopback HttpServer that records each
 * request URI. It checks that a call's path and query are moved onto the receipt service URL from
 * the licence, and are left as they are when no such URL is set. The licence is changed between
 * two calls on the same client, so the interceptor has to look the URL up per request.
 */
package com.tormetra.android.pos.util

import com.sun.net.httpserver.HttpServer
import com.tormetra.android.pos.repository.LicenceRepository
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.net.InetAddress
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Requests redirected to the receipt service URL of the licence, as the online receipt client does. */
@RunWith(RobolectricTestRunner::class)
class UrlInterceptorTest {

    private lateinit var server: HttpServer
    /**
     * Filled by the server's handler with each raw request URI, in arrival order.
     */
    private val seen = mutableListOf<String>()

    @Before
    fun setUp() {
        // Port 0 picks a free port, which is read back through server.address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            seen.add(exchange.requestURI.toString())
            // Status 204 with length -1 answers without a body, so the call can be closed at once.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun saveLicence(settings: Map<String, String>) = WiKMPUiCore.licenseStorage.save(
        License("kiosk", null, null, Customer("1", "Kiosk am See GmbH", "de_DE"), listOf("wicash"), settings))

    private fun call(client: OkHttpClient, url: String) =
        client.newCall(Request.Builder().url(url).build()).execute().close()

    @Test
    fun pathAndQueryGoToTheReceiptServiceUnlessNoneIsSet() {
        val base = "http://127.0.0.1:${server.address.port}"
        saveLicence(mapOf("receipt_service_url" to "$base/receipts/v1"))
        val client = OkHttpClient.Builder()
            .addInterceptor(UrlInterceptor(LicenceRepository()::getReceiptServiceUrl))
            .build()

        // Scheme and host are replaced by those of the receipt service, and its path is put in
        // front: /onlinereceipt/... becomes /receipts/v1/onlinereceipt/..., with the encoded %2F
        // and %26 kept as sent.
        call(client, "https://localhost/onlinereceipt/A%2FB/since?date=2025-03-01&page=2&name=A%26B")
        // Without receipt_service_url, the next call goes to the URL as given, here the test
        // server itself.
        saveLicence(emptyMap())
        call(client, "$base/unchanged?x=1")

        assertEquals(listOf("/receipts/v1/onlinereceipt/A%2FB/since?date=2025-03-01&page=2&name=A%26B", "/unchanged?x=1"), seen)
    }
}
