/*
 * Hands the loyalty-card screen futures from the wicloud API and the coupon repository, and never
 * waits on them itself. requestCard only fetches a card; it becomes the active card only when the
 * caller passes it to applyActiveCard. A coupon is bought with the e-mail address of the card
 * passed to buyCoupon, not with the stored active card.
 */
package com.tormetra.android.pos.viewmodel;

import androidx.lifecycle.ViewModel;

import com.tormetra.android.pos.repository.CouponRepository;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.android.pos.wicloud.model.coupon.CouponTemplate;
import com.tormetra.android.pos.wicloud.model.loyaltycard.CustomerCard;

import java.util.List;

import java9.util.concurrent.CompletableFuture;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;

/**
 * The loyalty card the till works with, looked up at wicloud, and the coupons its points buy.
 */
@HiltViewModel
public class LoyaltyCardActivityViewModel extends ViewModel {

    private final WicloudApiServiceFactory wicloudApiServiceFactory;
    private final CouponRepository couponRepository;
    private CustomerCard activeCard;

    @Inject
    public LoyaltyCardActivityViewModel(WicloudApiServiceFactory wicloudApiServiceFactory, CouponRepository couponRepository) {
        this.wicloudApiServiceFactory = wicloudApiServiceFactory;
        this.couponRepository = couponRepository;
    }

    public CompletableFuture<CustomerCard> requestCard(String cardnumber) {
        // The API service is taken from the factory on every call, not kept in a field.
        return wicloudApiServiceFactory.getWicloudApiService().getCustomerCard(cardnumber);
    }

    public void applyActiveCard(CustomerCard customerCard) {
        activeCard = customerCard;
    }

    public CompletableFuture<List<CouponTemplate>> getCouponTemplates() {
        return couponRepository.couponTemplates();
    }

    /**
     * A coupon of the template for the card's customer, paid in the card's points.
     */
    public CompletableFuture<Coupon> buyCoupon(CouponTemplate couponTemplate, CustomerCard customerCard) {
        return couponRepository.createCoupon(couponTemplate, customerCard.getEmail());
    }

    public String getErrorMessage(Throwable exception) {
        // Turns a failure from one of the repository's futures into the text the screen shows.
        return couponRepository.getErrorMessage(exception);
    }
}
