/*
 * Wraps the cloud API's coupon calls for the point of sale: it lists coupon templates, creates
 * coupons, looks coupons up by code, and reserves, uses or un-uses the coupons attached to orders
 * and cancellations. Most public async methods create their own CompletableFuture and complete it
 * from the API future. Failures are logged and replaced by a CouponException carrying a fixed
 * German message. reserveCoupons is the exception: it returns the API future and turns a failure
 * into a failed ReserveCouponsResult instead. sendUnfinishedCoupons replays the locally stored
 * use/un-use requests through useCoupon and unuseCoupon, then deletes or updates each stored
 * record by the outcome.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.exception.CouponException;
import com.tormetra.android.pos.helper.WicashCouponHelper;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.android.pos.wicloud.model.coupon.CouponOrigin;
import com.tormetra.android.pos.wicloud.model.coupon.CouponTemplate;
import com.tormetra.android.pos.wicloud.model.coupon.Currency;
import com.tormetra.android.pos.wicloud.model.coupon.ReserveCouponsResult;
import com.tormetra.android.pos.wicloud.model.coupon.SalesUnit;
import com.tormetra.android.pos.wicloud.model.coupon.UnuseCouponsResult;
import com.tormetra.android.pos.wicloud.model.coupon.UseCouponsResult;
import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productordercancellation;
import com.tormetra.base.pojo.Productordercoupon;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.Vattype;
import com.tormetra.base.pojo.voucher.Voucher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CouponRepository {

    private final static String LOGTAG = CouponRepository.class.getName();

    private final WicloudApiServiceFactory wicloudApiServiceFactory;
    private final WicashPreferencesRepository prefRepo;
    private final ProductorderRepository productorderRepository;
    private final PackingunitRepository packingunitRepository;
    private final VatRepository vatRepository;
    /**
     * Helper that builds request inputs, maps results and extracts error text; it is created in
     * the constructor rather than injected, so every instance has its own.
     */
    private WicashCouponHelper helper;

    @Inject
    public CouponRepository(WicloudApiServiceFactory wicloudApiServiceFactory, WicashPreferencesRepository prefRepo,
                            ProductorderRepository productorderRepository,
                            PackingunitRepository packingunitRepository, VatRepository vatRepository) {
        this.helper = new WicashCouponHelper();
        this.wicloudApiServiceFactory = wicloudApiServiceFactory;
        this.prefRepo = prefRepo;
        this.productorderRepository = productorderRepository;
        this.packingunitRepository = packingunitRepository;
        this.vatRepository = vatRepository;
    }

    /**
     * Turns a failure into user-facing text; reserveCoupons and sendUnfinishedCoupons use it to
     * put errors into results and stored records.
     */
    public String getErrorMessage(Throwable exception) {
        return helper.getErrorMessage(exception);
    }

    /**
     * The lambdas return null because the chained future's value is thrown away; the templates or
     * the CouponException reach the caller only through completableFuture.
     */
    public CompletableFuture<List<CouponTemplate>> couponTemplates() {
        CompletableFuture<List<CouponTemplate>> completableFuture = new CompletableFuture<>();

        wicloudApiServiceFactory.getWicloudApiService().couponTemplates().thenApply((templates) -> {
            completableFuture.complete(templates);
            return null;
        }).exceptionally((e) -> {
            WiLog.e(LOGTAG, "couponTemplates", e);
            completableFuture.completeExceptionally(new CouponException("Fehler bei der Abfrage der möglichen Prämien (couponTemplates)!"));
            return null;
        });

        return completableFuture;
    }

    /**
     * Validates the template's sales units against local master data before any network call. It
     * then looks up the assigned currency with internal code "PTS" and creates the coupon in that
     * currency for the configured location.
     */
    public CompletableFuture<Coupon> createCoupon(CouponTemplate couponTemplate, String customerEmail) {
        CompletableFuture<Coupon> completableFuture = new CompletableFuture<>();
        try {
            // A CouponException thrown here lands in the catch below, so the caller sees the
            // failure through the returned future rather than as a thrown exception, and no API
            // call is made.
            validateToStandingData(couponTemplate.getPurposeSalesUnits());

            wicloudApiServiceFactory.getWicloudApiService().getAssignedCurrencies().thenApply((currencies) -> {
                Currency currency = helper.getCurrencyByInternalCode(currencies, "PTS");

                // A missing currency fails the future without calling createCoupon on the API.
                if (currency == null) {
                    completableFuture.completeExceptionally(new CouponException("Dem Kunden ist nicht die Punkte-Währung zugeordnet!"));
                }
                else {
                    // The inner future is not returned from this lambda, so its failures are
                    // handled by its own exceptionally and never reach the outer one.
                    wicloudApiServiceFactory.getWicloudApiService().createCoupon((int)prefRepo.getLocationId(), couponTemplate.getId(), customerEmail, currency.getId()).thenApply((coupon) -> {
                        completableFuture.complete(coupon);
                        return null;
                    }).exceptionally((e) -> {
                        WiLog.e(LOGTAG, "createCoupon", e);
                        completableFuture.completeExceptionally(new CouponException("Fehler bei der Erstellung eines Gutscheins (coupon)!"));
                        return null;
                    });
                }

                return null;
            }).exceptionally((e) -> {
                WiLog.e(LOGTAG, "createCoupon", e);
                completableFuture.completeExceptionally(new CouponException("Fehler bei der Abfrage der Währungen!"));
                return null;
            });
        } catch (CouponException exception) {
            completableFuture.completeExceptionally(exception);
        }

        return completableFuture;
    }

    /**
     * Variant taking only a template id. It skips master-data validation and uses the currency
     * with internal code "-" instead of "PTS".
     */
    public CompletableFuture<Coupon> createCoupon(String couponTemplateId, String customerEmail) {
        CompletableFuture<Coupon> completableFuture = new CompletableFuture<>();

        wicloudApiServiceFactory.getWicloudApiService().getAssignedCurrencies().thenApply((currencies) -> {
            Currency currency = helper.getCurrencyByInternalCode(currencies, "-");

            if (currency == null) {
                completableFuture.completeExceptionally(new CouponException("Dem Kunden ist nicht die Währung 'keine' zugeordnet!"));
            }
            else {
                wicloudApiServiceFactory.getWicloudApiService().createCoupon((int)prefRepo.getLocationId(), couponTemplateId, customerEmail, currency.getId()).thenApply((coupon) -> {
                    completableFuture.complete(coupon);
                    return null;
                }).exceptionally((e) -> {
                    WiLog.e(LOGTAG, "createCoupon", e);
                    completableFuture.completeExceptionally(new CouponException("Fehler bei der Erstellung eines Gutscheins (coupon)!"));
                    return null;
                });
            }
                return null;
            }).exceptionally((e) -> {
                WiLog.e(LOGTAG, "createCoupon", e);
                completableFuture.completeExceptionally(new CouponException("Fehler bei der Abfrage der Währungen!"));
                return null;
        });

        return completableFuture;
    }

    /**
     * The unused coupon with the code; an unknown or used code fails with a message that names it.
     */
    public CompletableFuture<Coupon> getCouponByCode(String couponCode) {
        CompletableFuture<Coupon> completableFuture = new CompletableFuture<>();

        wicloudApiServiceFactory.getWicloudApiService().getCouponByCode(couponCode).thenApply((coupon) -> {
            if (coupon == null) {
                completableFuture.completeExceptionally(new CouponException("Der Gutschein-Code " + couponCode + " ist unbekannt oder bereits eingelöst!"));
            } else {
                completableFuture.complete(coupon);
            }
            return null;
        }).exceptionally((e) -> {
            WiLog.e(LOGTAG, "getCouponByCode", e);
            completableFuture.completeExceptionally(new CouponException("Fehler bei der Abfrage des Gutscheins (coupon)!"));
            return null;
        });

        return completableFuture;
    }

    /**
     * Returns the grouping's voucher ids minus those the order already has reserved. For example,
     * keys {A, B, C} with reserved [B] give [A, C]. A null order or an empty reserved list leaves
     * all keys.
     */
    private List<String> getCouponIdsToReserve(Productorder order, Map<String, List<Productorderitem>> groupedProductorderitems) {
        List<String> couponIds = new ArrayList<>(groupedProductorderitems.keySet());

            if(order != null && order.getReservedCouponIds() != null && !order.getReservedCouponIds().isEmpty()) {
                WiLog.d(LOGTAG, "remove already reserved coupons for request: " + order.getReservedCouponIds());
                couponIds.removeAll(order.getReservedCouponIds());
            }

            return couponIds;
    }

    /**
     * Groups the order's items by voucher id, passing the ordinal of CouponOrigin.COUPON_SERVICE,
     * and asks the API to reserve only the coupons not yet reserved.
     */
    public CompletableFuture<ReserveCouponsResult> reserveCoupons(Productorder order) {
        Map<String, List<Productorderitem>> groupedProductorderitems;
        if (order != null) {
            groupedProductorderitems = order.getGroupedItemsByVoucherid(CouponOrigin.COUPON_SERVICE.ordinal());
        } else {
            groupedProductorderitems = new HashMap<>();
        }

        // A null order or an order without such items yields an empty result at once, without
        // calling the API.
        if (groupedProductorderitems.isEmpty()) {
            return CompletableFuture.completedFuture(new ReserveCouponsResult());
        }

        List<String> couponIds = getCouponIdsToReserve(order, groupedProductorderitems);
        WiLog.d(LOGTAG, "coupons to reserve: " + couponIds);

        // All coupons may already be reserved; this also short-circuits with an empty result.
        if (couponIds.isEmpty()) {
            return CompletableFuture.completedFuture(new ReserveCouponsResult());
        } else {
            // A failure here does not fail the future. It becomes a normal ReserveCouponsResult in
            // which the grouped items are marked failed with the error text, so callers must
            // inspect the result.
            return wicloudApiServiceFactory.getWicloudApiService().reserveCoupons(couponIds).exceptionally((e) -> {
                WiLog.e(LOGTAG, "reserveCoupons", e);
                return helper.toFailedReserveCouponsResult(groupedProductorderitems, helper.getErrorMessage(e));
            });
        }
    }

    /**
     * The helper builds the use requests from the order and the preferences. With no inputs the
     * future completes with an empty UseCouponsResult and the API is not called.
     */
    public CompletableFuture<UseCouponsResult> useCoupons(Productorder order) {
        CompletableFuture<UseCouponsResult> completableFuture = new CompletableFuture<>();

        List inputs = helper.toUseCouponInputs(order, prefRepo);
        if (inputs.isEmpty()) {
            completableFuture.complete(new UseCouponsResult());
        } else {
            wicloudApiServiceFactory.getWicloudApiService().useCoupons(inputs).thenApply((useCouponsResult) -> {
                completableFuture.complete(useCouponsResult);
                return null;
            }).exceptionally((e) -> {
                WiLog.e(LOGTAG, "useCoupons", e);
                completableFuture.completeExceptionally(new CouponException("Fehler bei der Nutzung von Gutscheinen (coupons)!"));
                return null;
            });
        }

        return completableFuture;
    }

    public CompletableFuture<UseCouponsResult> useCoupon(Productordercoupon productordercoupon) {
        CompletableFuture<UseCouponsResult> completableFuture = new CompletableFuture<>();

        List inputs = helper.toUseCouponInputs(productordercoupon);
        if (inputs.isEmpty()) {
            // Unlike useCoupons, an empty input list completes with null. sendUnfinishedCoupons
            // counts that as success and deletes the stored record.
            completableFuture.complete(null);
        } else {
            wicloudApiServiceFactory.getWicloudApiService().useCoupons(inputs).thenApply((useCouponsResult) -> {
                completableFuture.complete(useCouponsResult);
                return null;
            }).exceptionally((e) -> {
                WiLog.e(LOGTAG, "useCoupon", e);
                completableFuture.completeExceptionally(new CouponException("Fehler bei der Nutzung von Gutscheinen (coupons)!"));
                return null;
            });
        }

        return completableFuture;
    }

    /**
     * Builds the un-use requests from a cancellation and completes with an empty
     * UnuseCouponsResult when there is nothing to send.
     */
    public CompletableFuture<UnuseCouponsResult> unuseCoupons(Productordercancellation productordercancellation) {
        CompletableFuture<UnuseCouponsResult> completableFuture = new CompletableFuture<>();

        List inputs = helper.toUnuseCouponInputs(productordercancellation, prefRepo);
        if (inputs.isEmpty()) {
            completableFuture.complete(new UnuseCouponsResult());
        } else {
            wicloudApiServiceFactory.getWicloudApiService().unuseCoupons(inputs).thenApply((unuseCouponsResult) -> {
                completableFuture.complete(unuseCouponsResult);
                return null;
            }).exceptionally((e) -> {
                WiLog.e(LOGTAG, "unuseCoupons", e);
                completableFuture.completeExceptionally(new CouponException("Fehler bei der Reaktivierung von Gutscheinen (coupons)!"));
                return null;
            });
        }

        return completableFuture;
    }

    public CompletableFuture<UnuseCouponsResult> unuseCoupon(Productordercoupon productordercoupon) {
        CompletableFuture<UnuseCouponsResult> completableFuture = new CompletableFuture<>();

        List inputs = helper.toUnuseCouponInputs(productordercoupon);
        if (inputs.isEmpty()) {
            // Completes with null when there is nothing to send, which the replay in
            // sendUnfinishedCoupons treats as success.
            completableFuture.complete(null);
        } else {
            wicloudApiServiceFactory.getWicloudApiService().unuseCoupons(inputs).thenApply((unuseCouponsResult) -> {
                completableFuture.complete(unuseCouponsResult);
                return null;
            }).exceptionally((e) -> {
                WiLog.e(LOGTAG, "useCoupon", e);
                completableFuture.completeExceptionally(new CouponException("Fehler bei der Reaktivierung von Gutscheinen (coupons)!"));
                return null;
            });
        }

        return completableFuture;
    }

    /**
     * Checks each sales unit in order and throws on the first problem. Each unit needs a country
     * code and a ust id, a packing unit found by its external id, a vattype for that country and
     * packing unit, and a vattype ust id equal to the unit's. An empty list passes.
     */
    private void validateToStandingData(List<SalesUnit> purposeSalesUnits) throws CouponException {
        for(SalesUnit salesUnit : purposeSalesUnits) {
            String countryISOCode = salesUnit.getVatTypeCountryISOCode();
            if(countryISOCode == null || countryISOCode.isEmpty()) {
                throw new CouponException("Ungültige Daten: countryISOCode für salesunit mit id " + salesUnit.getId() + " nicht korrekt gesetzt! Bitte wenden Sie sich an den Support!");
            }
            String ustid = salesUnit.getVatTypeUstId();
            if(ustid == null || ustid.isEmpty()) {
                throw new CouponException("Ungültige Daten: ustId für salesunit mit id " + salesUnit.getId() + " nicht korrekt gesetzt! Bitte wenden Sie sich an den Support!");
            }

            // A missing external id and an unknown one both end in the same "not found" message;
            // in the first case it shows a null id.
            Long packingunitId = salesUnit.getExternalIdAsLong();
            Packingunit packingunit;
            if(packingunitId != null) {
                packingunit = packingunitRepository.getPackingunitById(packingunitId);
            } else {
                packingunit = null;
            }
            if(packingunit == null) {
                throw new CouponException("Ungültige Daten: packingunit mit id " + packingunitId + " nicht gefunden! Bitte wenden Sie sich an den Support!");
            }
            Vattype vattype = vatRepository.getVattypeByCountryISOCodeAndPackingunitId(countryISOCode, packingunit.getId());
            if(vattype == null) {
                throw new CouponException("Ungültige Daten: vattype für countryISOCode " + countryISOCode + " und packingunit_id " + packingunitId + " nicht gefunden! Bitte wenden Sie sich an den Support!");
            }
            // The comparison is textual: ust id "19" matches Integer 19, but "019" does not.
            Integer vattypeUstId = vattype.getUstid();
            if(vattypeUstId == null) {
                throw new CouponException("Ungültige Daten: ustid für vattype mit id " + vattype.getId() + " nicht gesetzt! Bitte wenden Sie sich an den Support!");
            } else if(!ustid.equals(vattypeUstId.toString())) {
                throw new CouponException("Ungültige Daten: ustid (" + vattypeUstId + ") von vattype mit id " + vattype.getId() + " ist nicht gleich der ustid (" + ustid + ") der salesunit mit id " + salesUnit.getId() + "! Bitte wenden Sie sich an den Support!");
            }
        }
    }

    /**
     * Fire-and-forget replay of the stored coupon requests; the method returns before any API call
     * finishes. Records in a state other than USE_NEEDED or UNUSE_NEEDED are left untouched.
     */
    public void sendUnfinishedCoupons() {
        WiLog.d(LOGTAG, "sendUnfinishedCoupons");

        List<Productordercoupon> unfinishedProductordercoupons = productorderRepository.getProductordercouponsWithItems();
        if (unfinishedProductordercoupons != null) {
            for (Productordercoupon productordercoupon : unfinishedProductordercoupons) {
                int state = productordercoupon.getState();

                if (state == Productordercoupon.State.USE_NEEDED.getId()) {
                    useCoupon(productordercoupon).thenApply(content -> {

                        // A successful use, including the null result for empty inputs, removes
                        // the stored record.
                        productorderRepository.deleteProductordercoupon(productordercoupon);
                        return null;
                    }).exceptionally(e -> {

                        // On failure the record is saved again with the error text instead of
                        // being deleted.
                        productordercoupon.setLasterror(getErrorMessage(e));
                        productorderRepository.saveProductordercoupon(productordercoupon);
                        return null;
                    });
                } else if (state == Productordercoupon.State.UNUSE_NEEDED.getId()) {
                    unuseCoupon(productordercoupon).thenApply(content -> {
                        productorderRepository.deleteProductordercoupon(productordercoupon);
                        return null;
                    }).exceptionally(e -> {
                        productordercoupon.setLasterror(getErrorMessage(e));
                        productorderRepository.saveProductordercoupon(productordercoupon);
                        return null;
                    });
                }
            }
        }
    }

    /**
     * Conversions between the local Voucher entity and the cloud Coupon are delegated to the
     * helper.
     */
    public Coupon map(Voucher entity) {
        return helper.map(entity);
    }

    public Voucher map(Coupon coupon) {
        return helper.map(coupon);
    }
}
