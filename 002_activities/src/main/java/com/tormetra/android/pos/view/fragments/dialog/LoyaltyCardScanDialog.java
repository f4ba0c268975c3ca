package com.tormetra.android.pos.view.fragments.dialog;

import androidx.fragment.app.DialogFragment;

import com.tormetra.android.pos.wicloud.model.loyaltycard.CustomerCard;

/**
 * Scans a customer's loyalty card.
 */
public class LoyaltyCardScanDialog extends DialogFragment {

    public static final String FRAGTAG = "loyalty_card_scan_dialog";

    public interface Listener {
        void onCardRequested(CustomerCard card);
    }
}
