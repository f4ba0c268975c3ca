/*
 * Asks for the counted cash with a note field shown, and hands amount and note to the hosting
 * activity.
 */
package com.tormetra.android.pos.view.fragments.enteramount;

/**
 * Asks for the counted cash at the end of the day, preset with the cash expected, and a note.
 */
public class CountingProtocolEnterAmountFragment extends EnterAmountFragment {

    public interface CountingProtocolEnterAmountFragmentListener {
        void onCashcountingPositivBtnClicked(Double value, String note);
    }

    public static CountingProtocolEnterAmountFragment newInstance(CountingProtocolEnterAmountFragmentListener owner,
                                                                  String removeTag, String note, String tag, String title,
                                                                  String message, boolean b, Double preset) {
        CountingProtocolEnterAmountFragment fragment = new CountingProtocolEnterAmountFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.withNote = true;
        // A preset of 152.5 shows as "152,50", which the cashier can accept or overwrite. The base
        // class refuses zero, so a count of 0 cannot be saved.
        fragment.preset = preset;
        return fragment;
    }

    @Override
    protected void onAmount(double amount, boolean neutral, String note) {
        ((CountingProtocolEnterAmountFragmentListener) requireActivity()).onCashcountingPositivBtnClicked(amount, note);
    }
}
