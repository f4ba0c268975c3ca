/*
 * Drives CouponRepository against a WicloudStub server and the app's SQLite database. setUp saves
 * a licence that points at the stub and registers this device there with a fresh RSA key. It also
 * stores a country, a VAT type and a packing unit, whose id the coupon templates refer to. The
 * tests create coupons, reserve, use and unuse them with an order, replay unfinished coupon states
 * kept in the database, and check the CouponException messages. Every repository call returns a
 * CompletableFuture, which the tests block on for at most 15 seconds.
 */
package com.tormetra.android.pos.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.tormetra.android.pos.dao.PackingunitDao
import com.tormetra.android.pos.dao.ProductorderDao
import com.tormetra.android.pos.dao.VattypeDao
import com.tormetra.android.pos.data.network.Remote
import com.tormetra.android.pos.exception.CouponException
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory
import com.tormetra.android.pos.wicloud.model.coupon.Coupon
import com.tormetra.android.pos.wicloud.model.coupon.CouponOrigin
import com.tormetra.android.pos.wicloud.utils.WicloudKeyHelper
import com.tormetra.android.security.AndroidEnctyptionHelper
import com.tormetra.android.sqlite.WiSQLiteOpenHelper
import com.tormetra.base.SyncApp
import com.tormetra.base.pojo.Country
import com.tormetra.base.pojo.Packingunit
import com.tormetra.base.pojo.Productorder
import com.tormetra.base.pojo.Productordercancellation
import com.tormetra.base.pojo.Productordercoupon
import com.tormetra.base.pojo.Productorderitem
import com.tormetra.base.pojo.Vattype
import com.tormetra.stubs.wicloud.WicloudStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.security.interfaces.RSAPublicKey
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java9.util.concurrent.CompletableFuture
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

/** Coupons at the wicloud stand-in, behind a stored licence and a registered device session. */
@RunWith(RobolectricTestRunner::class)
class CouponRepositoryTest {

    private lateinit var wicloud: WicloudStub
    private lateinit var sql: WiSQLiteOpenHelper
    private lateinit var repository: CouponRepository
    private var packingunitId = 0L

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Port 0 lets the stub bind any free port. Its baseUrl then goes into the licence under
        // wicloud_v2_url, the key from which LicenceRepository derives the wicloud address.
        wicloud = WicloudStub.start(0)
        WiKMPUiCore.licenseStorage.save(
            License("kiosk", null, null, Customer("1", "Kiosk am See GmbH", "de_DE"), listOf("wicash"),
                mapOf("wicloud_v2_url" to wicloud.baseUrl))
        )
        wicloud.addRegistrationToken("TOKEN")
        AndroidEnctyptionHelper.createNewKeys(context)
        val key = WicloudKeyHelper().getPublicKeyAsJSONWebKeyInput(AndroidEnctyptionHelper.getPublicKey() as RSAPublicKey)
        // Registration must succeed before any coupon call, so the error callback fails the test
        // and a thrown exception is rethrown. runBlocking keeps setUp waiting until the suspend
        // call returns.
        runBlocking { Remote(LicenceRepository(), context).registerDevice("TOKEN", key, {}, { fail(it.message) }, { throw it }) }
        wicloud.addCurrency("c-pts", "PTS")
        wicloud.addCurrency("c-none", "-")

        sql = SyncApp.getSqlHelper(context)
        val country = Country().apply { isoabbreviation = "DEU" }
        sql.insert(country)
        val vattype = Vattype().apply { ustid = 1; country_id = country.id }
        sql.insert(vattype)
        // insert returns the new row id. It is kept because addTemplate writes it as the
        // externalId of the template's sales unit, which ties the template to this packing unit
        // and its VAT type.
        packingunitId = sql.insert(Packingunit().apply { vattype_id = vattype.id })
        // All repositories share the one SQLite helper, so the rows written through sql are the
        // ones they read.
        repository = CouponRepository(WicloudApiServiceFactory(context, LicenceRepository()), WicashPreferencesRepository(context),
            ProductorderRepository(ProductorderDao(sql)), PackingunitRepository(PackingunitDao(sql)), VatRepository(VattypeDao(sql)))
    }

    @After
    fun tearDown() {
        wicloud.stop()
        sql.close()
    }

    @Test
    fun couponIsCreatedReservedUsedAndUnusedWithTheOrder() {
        addTemplate("T1", "1")
        wicloud.addLoyaltyCard("4711", "kunde@example.de", 100)
        // single() also proves that the stub lists exactly the one template added.
        val template = repository.couponTemplates().await().single()
        assertEquals("T1", template.id)
        val coupon = repository.createCoupon(template, "kunde@example.de").await()
        assertEquals("kunde@example.de", wicloud.getCoupon(coupon.id).get("email").asString)

        val order = order(coupon)
        // Reserving sends the coupon of the order's voucher item, and the result lists the coupon
        // ids now held.
        val reserved = repository.reserveCoupons(order).await()
        assertEquals(listOf(coupon.id), reserved.reservedCouponIds)
        assertTrue(wicloud.getCoupon(coupon.id).get("reserved").asBoolean)
        // Coupons the order holds reserved are not sent again.
        order.reservedCouponIds = reserved.reservedCouponIds
        assertTrue(repository.reserveCoupons(order).await().reservedCouponIds.isEmpty())

        assertEquals(listOf(coupon.id), repository.useCoupons(order).await().usedCouponIds)
        assertTrue(used(coupon))
        // A fresh order that carries the already used coupon is not reserved: the coupon comes
        // back in failedCoupons with its code.
        assertEquals(coupon.couponCode, repository.reserveCoupons(order(coupon)).await().failedCoupons.single().coupon.couponCode)
        // Using the same coupons a second time is refused by the stub and surfaces as a
        // CouponException with this message.
        assertEquals("Fehler bei der Nutzung von Gutscheinen (coupons)!", failure { repository.useCoupons(order) }.message)

        // Unuse takes the order through a cancellation. Afterwards the stub reports the coupon as
        // not used.
        repository.unuseCoupons(Productordercancellation().apply { productorder = order }).await()
        assertFalse(used(coupon))
    }

    @Test
    fun unfinishedCouponsAreRetriedDeletedWhenDoneAndKeptWithTheirError() {
        addTemplate("T1", "1")
        val toUse = repository.createCoupon("T1", "a@example.de").await()
        val notUsed = repository.createCoupon("T1", "b@example.de").await()
        // Neither coupon has been used. The USE_NEEDED row can therefore be completed, while the
        // UNUSE_NEEDED row for the other coupon fails at the stub.
        store(order(toUse), Productordercoupon.State.USE_NEEDED)
        val failing = store(order(notUsed), Productordercoupon.State.UNUSE_NEEDED)

        // sendUnfinishedCoupons returns before its work is done, hence the polling below.
        repository.sendUnfinishedCoupons()

        // Polls for up to 15 seconds until exactly one row remains and that row carries an error.
        // If time runs out, the asserts after the loop report whatever state was reached.
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline
            && sql.select(Productordercoupon::class.java).let { it.size != 1 || it[0].lasterror == null }) {
            Thread.sleep(50)
        }
        val left = sql.select(Productordercoupon::class.java).single()
        // The completed row is deleted and the failed one is kept, recognised by its id.
        assertEquals(failing.id, left.id)
        assertEquals("Fehler bei der Reaktivierung von Gutscheinen (coupons)!", left.lasterror)
        assertTrue(used(toUse))
    }

    @Test
    fun refusedCallsAndBadStandingDataEndInCouponException() {
        assertEquals("Fehler bei der Erstellung eines Gutscheins (coupon)!",
            failure { repository.createCoupon("unknown", "a@example.de") }.message)

        // ustId 2 does not match the stored VAT type, whose ustid is 1, and the message names the
        // stored value.
        addTemplate("T2", "2")
        val message = failure { repository.createCoupon(repository.couponTemplates().await().single(), "a@example.de") }.message!!
        assertTrue(message, message.startsWith("Ungültige Daten: ustid (1) von vattype"))
    }

    /**
     * Builds template JSON for the stub with a value of 3.5 and a price of 100 coins. The sales
     * unit's externalId is the packing unit id from setUp, and its country code and ustId are
     * compared with the stored VAT type when a coupon is created.
     */
    private fun addTemplate(id: String, ustId: String) = wicloud.addCouponTemplate(JsonParser.parseString(
        """{"id": "$id", "name": "Kaffee gratis", "value": 3.5, "coinsValue": 100, "purposeSalesUnits": [{"id": "su-1",
            "externalId": "$packingunitId", "vatTypeCountryISOCode": "DEU", "vatTypeUstId": "$ustId"}]}""").asJsonObject)

    /** An order with a plain item and one that redeems the coupon. */
    private fun order(coupon: Coupon) = Productorder().apply {
        receiptnumber = 7
        orderItems = listOf(Productorderitem(), Productorderitem().apply {
            voucherid = coupon.id
            vouchercode = coupon.couponCode
            // The origin is stored as the enum ordinal, so the value depends on the declaration
            // order of CouponOrigin.
            voucherOrigin = CouponOrigin.COUPON_SERVICE.ordinal
        })
    }

    /**
     * Inserts the order first so that its id exists, then its items pointing at it. Last comes the
     * Productordercoupon row in the given state, which sendUnfinishedCoupons picks up.
     */
    private fun store(order: Productorder, state: Productordercoupon.State): Productordercoupon {
        sql.insert(order)
        order.orderItems.forEach { it.productorder_id = order.id; sql.insert(it) }
        return Productordercoupon().apply { productorder_id = order.id; this.state = state.id; sql.insert(this) }
    }

    private fun used(coupon: Coupon) = wicloud.getCoupon(coupon.id).get("used").asBoolean

    /**
     * Returns the CouponException that a future failed with. A cause of another type ends in
     * ClassCastException, and a future that succeeds ends in AssertionError.
     */
    private fun failure(call: () -> CompletableFuture<*>): CouponException {
        try {
            call().await()
        } catch (e: ExecutionException) {
            return e.cause as CouponException
        }
        throw AssertionError("no error")
    }

    /**
     * get throws TimeoutException after 15 seconds and ExecutionException when the future failed.
     */
    private fun <T> CompletableFuture<T>.await(): T = get(15, TimeUnit.SECONDS)
}
