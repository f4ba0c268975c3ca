/*
 * Calls Remote.registerDevice directly against a wicloud stub that accepts one token, without any
 * screen. Setup saves a licence whose only extra is the wicloud URL and builds Remote over the
 * licence repository. It then creates the device keys and turns the public key into the JSON web
 * key that registration sends. Each test checks which callback fired, what the stub stored and
 * whether Remote now holds a device session.
 */
package com.tormetra.android.pos.data.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tormetra.android.pos.repository.LicenceRepository
import com.tormetra.android.pos.wicloud.utils.WicloudKeyHelper
import com.tormetra.android.security.AndroidEnctyptionHelper
import com.tormetra.stubs.wicloud.WicloudStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import de.tormetra.mobile.wicloud.client.v2.models.signing.JSONWebKey
import java.security.interfaces.RSAPublicKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registering the device at the wicloud stand-in, behind a stored licence that points at it. */
@RunWith(RobolectricTestRunner::class)
class RemoteTest {

    private lateinit var stub: WicloudStub
    private lateinit var remote: Remote
    private lateinit var deviceKey: JSONWebKey

    @Before
    fun setUp() {
        stub = WicloudStub.start(0)
        stub.addRegistrationToken("GOOD-TOKEN")
        val context = ApplicationProvider.getApplicationContext<Context>()
        WiKMPUiCore.licenseStorage.save(
            License("Testkasse", null, null, Customer("1", "Kunde", "de_DE"), listOf("wicash"),
                mapOf("wicloud_v2_url" to stub.baseUrl))
        )
        remote = Remote(LicenceRepository(), context)
        AndroidEnctyptionHelper.createNewKeys(context)
        // The keys are created on the line before, because getPublicKey is read here.
        deviceKey = WicloudKeyHelper().getPublicKeyAsJSONWebKeyInput(AndroidEnctyptionHelper.getPublicKey() as RSAPublicKey)
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    @Test
    fun goodTokenRegistersTheDeviceWithItsKey() = runBlocking {
        var registered = false
        // Every callback that should not fire fails the test, and onException rethrows so that an
        // unexpected error surfaces instead of being dropped.
        remote.registerDevice("GOOD-TOKEN", deviceKey,
            onSuccess = { registered = true },
            onFailure = { fail(it.message) },
            onException = { throw it })

        assertTrue(registered)
        // The stub stored the sent key's modulus and key id, which ties the registration to this
        // device's key.
        assertEquals(deviceKey.n, stub.devices.single().modulus)
        assertEquals(deviceKey.kid, stub.devices.single().keyId)
        assertTrue(remote.hasDeviceSession())
    }

    @Test
    fun wrongTokenIsRefusedWithWicloudsMessage() = runBlocking {
        var message: String? = null
        remote.registerDevice("WRONG-TOKEN", deviceKey,
            onSuccess = { fail("registered") },
            onFailure = { message = it.message },
            onException = { throw it })

        // The message is wicloud's own text, and a refused registration leaves neither a device
        // nor a session.
        assertEquals("Unbekannter Registrierungstoken", message)
        assertTrue(stub.devices.isEmpty())
        assertFalse(remote.hasDeviceSession())
    }
}
