/*
 * Checks PrefUtils as its Dagger factory builds it. setCustomerInfos copies the customer name and
 * tag from the stored licence, and the device id and uid from the sync device registration, into
 * the default shared preferences. setWicloudDeviceIdInPrefs asks a WicloudStub for the device id
 * once and keeps an id already stored. setUp saves a licence pointing at the stub, so the wicloud
 * API factory and the licence repository both read its address.
 */
package com.tormetra.android.pos.util

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.tormetra.android.pos.data.network.Remote
import com.tormetra.android.pos.repository.LicenceRepository
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory
import com.tormetra.android.pos.wicloud.utils.WicloudKeyHelper
import com.tormetra.android.security.AndroidEnctyptionHelper
import com.tormetra.android.synclog.pojo.DeviceRegistration
import com.tormetra.base.SyncApp
import com.tormetra.stubs.wicloud.WicloudStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.security.interfaces.RSAPublicKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Copying licence, sync registration and wicloud device id into the POS preferences. */
@RunWith(RobolectricTestRunner::class)
class PrefUtilsTest {

    private lateinit var stub: WicloudStub
    private lateinit var context: Context
    private lateinit var preferences: WicashPreferencesRepository
    private lateinit var prefUtils: PrefUtils

    @Before
    fun setUp() {
        stub = WicloudStub.start(0)
        context = ApplicationProvider.getApplicationContext()
        WiKMPUiCore.licenseStorage.save(
            License("kiosk", null, null, Customer("1", "Kiosk am See GmbH", "de_DE"), listOf("wicash"),
                mapOf("wicloud_v2_url" to stub.baseUrl))
        )
        val licenceRepository = LicenceRepository()
        preferences = WicashPreferencesRepository(context)
        // The same LicenceRepository feeds both the API factory and PrefUtils, so both see the
        // licence saved above.
        prefUtils = PrefUtils_Factory.newInstance(context, WicloudApiServiceFactory(context, licenceRepository),
            preferences, licenceRepository)
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    @Test
    fun customerInfosComeFromLicenceAndSyncRegistration() {
        val registration = DeviceRegistration()
        registration.id = 1
        registration.device_id = 42L
        registration.uid = "a1b2-c3"
        // The registration is written with id 1 to the app database, and setCustomerInfos takes
        // device_id and uid from it.
        SyncApp.getSqlHelper(context).update(registration)

        prefUtils.setCustomerInfos()

        val stored = PreferenceManager.getDefaultSharedPreferences(context)
        // The customer name comes from the licence's customer, and the tag from the licence name.
        assertEquals("Kiosk am See GmbH", stored.getString("customer", null))
        assertEquals("kiosk", preferences.customerTag)
        // The getLong default of 0 would show if device_id had not been written.
        assertEquals(42L, stored.getLong("device_id", 0))
        assertEquals("a1b2-c3", stored.getString(WiposUtils.SharedPreferenceKeys.DEVICEUID, null))
    }

    @Test
    fun wicloudDeviceIdIsAskedOnceAndThenKept() = runBlocking {
        stub.addRegistrationToken("TOKEN")
        AndroidEnctyptionHelper.createNewKeys(context)
        val key = WicloudKeyHelper().getPublicKeyAsJSONWebKeyInput(AndroidEnctyptionHelper.getPublicKey() as RSAPublicKey)
        // The device must be registered at the stub before its id can be asked for, and the stub
        // then holds exactly this one device.
        Remote(LicenceRepository(), context).registerDevice("TOKEN", key, {}, { fail(it.message) }, { throw it })

        // The call returns before the id is stored, so the loop polls the preference for up to
        // five seconds.
        prefUtils.setWicloudDeviceIdInPrefs()
        val deadline = System.currentTimeMillis() + 5000
        while (preferences.wicloud2DeviceID == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertEquals(stub.devices.single().id, preferences.wicloud2DeviceID)

        // A stored id is not asked for again.
        preferences.wicloud2DeviceID = "stored"
        prefUtils.setWicloudDeviceIdInPrefs()
        // A fixed wait, since there is no change to poll for; the stored value must survive it.
        Thread.sleep(200)
        assertEquals("stored", preferences.wicloud2DeviceID)
    }
}
