/*
 * Asks for a cash amount and, depending on the transit type given to newInstance and the button
 * pressed, routes it to one of three listener calls on the hosting activity.
 */
package com.tormetra.android.pos.view.fragments.enteramount;

import com.tormetra.base.pojo.Cashtransit;

/**
 * Asks for the cash put into ("Einlage") or taken out of ("Entnahme") the cashdesk, or for the
 * exchange money a cashbook starts with.
 */
public class CashtransitEnterAmountFragment extends EnterAmountFragment {

    public interface CashtransitEnterAmountFragmentListener {
        void putCashIntoCashdesk(double amount);

        void removeCashFromCashdesk(double amount, boolean safebag);

        void saveExchangeMoney(double amount, String tag, boolean b);
    }

    private String tag;
    private Cashtransit.Transittype transittype;

    public static CashtransitEnterAmountFragment newInstance(String title, String message, String tag,
                                                             Cashtransit.Transittype transittype, boolean b1, boolean b2,
                                                             Boolean captureExchangeMoney) {
        CashtransitEnterAmountFragment fragment = new CashtransitEnterAmountFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.tag = tag;
        fragment.transittype = transittype;
        // Only with no transit type do the buttons become Einlage and Entnahme. With a type, the
        // base class's OK stays and no second button appears, because neutralText remains null.
        if (transittype == null) {
            fragment.positiveText = "Einlage";
            fragment.neutralText = "Entnahme";
        }
        return fragment;
    }

    @Override
    protected void onAmount(double amount, boolean neutral, String note) {
        CashtransitEnterAmountFragmentListener listener = (CashtransitEnterAmountFragmentListener) requireActivity();
        // Exchange money takes precedence over the buttons. Otherwise the neutral Entnahme button
        // removes cash, with the safebag flag always false from here, and the positive button puts
        // cash in. A non-null type other than exchange money only offers OK, so it always puts
        // cash in.
        if (transittype == Cashtransit.Transittype.EXCHANGE_MONEY) {
            listener.saveExchangeMoney(amount, tag, false);
        } else if (neutral) {
            listener.removeCashFromCashdesk(amount, false);
        } else {
            listener.putCashIntoCashdesk(amount);
        }
    }
}
