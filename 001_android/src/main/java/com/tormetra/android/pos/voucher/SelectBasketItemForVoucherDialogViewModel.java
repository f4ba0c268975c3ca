/*
 * Holds a stream of pairs of a basket position and a coupon for a dialog and its host. Only the
 * read-only LiveData is handed out, so observers cannot post to it.
 */
package com.tormetra.android.pos.voucher;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormetra.android.pos.wicloud.model.coupon.Coupon;

/**
 * The basket line (its position) a voucher is to apply to.
 */
public class SelectBasketItemForVoucherDialogViewModel extends ViewModel {

    private final MutableLiveData<Pair<Integer, Coupon>> onAddVoucher = new MutableLiveData<>();

    public LiveData<Pair<Integer, Coupon>> getOnAddVoucher() {
        return onAddVoucher;
    }
}
