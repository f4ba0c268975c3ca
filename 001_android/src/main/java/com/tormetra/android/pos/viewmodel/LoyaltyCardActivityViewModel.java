package com.tormetra.android.pos.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormetra.android.pos.wicloud.model.loyaltycard.CustomerCard;

/**
 * The loyalty card the till works with.
 */
public class LoyaltyCardActivityViewModel extends ViewModel {

    private final MutableLiveData<CustomerCard> activeCard = new MutableLiveData<>();

    public LiveData<CustomerCard> getActiveCard() {
        return activeCard;
    }

    public void applyActiveCard(CustomerCard customerCard) {
        activeCard.setValue(customerCard);
    }
}
