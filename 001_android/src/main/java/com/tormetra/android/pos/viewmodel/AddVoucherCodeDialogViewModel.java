/*
 * Checks a typed voucher code through the coupon repository. When the lookup succeeds, the code is
 * posted to onVouchercode for the dialog's host. The returned future carries null for success or
 * an error text.
 */
package com.tormetra.android.pos.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormetra.android.pos.repository.CouponRepository;

import java9.util.concurrent.CompletableFuture;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;

/**
 * The voucher code the cashier entered in the voucher dialog, once wicloud knows it.
 */
@HiltViewModel
public class AddVoucherCodeDialogViewModel extends ViewModel {

    private final CouponRepository couponRepository;
    private final MutableLiveData<String> onVouchercode = new MutableLiveData<>();

    @Inject
    public AddVoucherCodeDialogViewModel(CouponRepository couponRepository) {
        this.couponRepository = couponRepository;
    }

    public LiveData<String> getOnVouchercode() {
        return onVouchercode;
    }

    /**
     * A code wicloud knows goes on to the till; for another the future gives the reason, else null.
     */
    public CompletableFuture<String> checkVouchercode(String code) {
        // postValue is used because the continuation may run on whatever thread completes the
        // repository's future.
        return couponRepository.getCouponByCode(code).thenApply(coupon -> {
            onVouchercode.postValue(code);
            // The cast types the stage as String, so exceptionally can put the repository's error
            // text in place of the failure.
            return (String) null;
        }).exceptionally(couponRepository::getErrorMessage);
    }
}
