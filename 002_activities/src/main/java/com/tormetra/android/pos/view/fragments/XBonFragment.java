/*
 * Shows the report in one text view, the title and then the text on the next line, or an empty
 * text when no report was given. When showButton is set, it adds one button whose label and action
 * follow buttonAction. "action_back_to_cashdesk" goes back to the till, and any other value closes
 * the view. Both calls go to the activity, which must implement XBonFragmentListener.
 */
package com.tormetra.android.pos.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tormetra.android.print.pojo.ZbonPrint;

/**
 * Shows an X or Z report's text, with a button back to the till ("action_back_to_cashdesk") or
 * one that closes the view ("action_close_view").
 */
public class XBonFragment extends Fragment {

    public static final String FRAGTAG = "x_bon_fragment";

    public interface XBonFragmentListener {
        void onBackToCashdesk();

        void onCloseView();

        void viewZbon(ZbonPrint zbonPrint, boolean isXBon, boolean showButton, String buttonText);
    }

    /**
     * These three values are set only through newInstance and read when the view is made.
     */
    private ZbonPrint zbonPrint;
    private boolean showButton;
    private String buttonAction;

    public static XBonFragment newInstance(ZbonPrint zbonPrint, boolean showButton, String buttonAction) {
        XBonFragment fragment = new XBonFragment();
        fragment.zbonPrint = zbonPrint;
        fragment.showButton = showButton;
        fragment.buttonAction = buttonAction;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(requireContext());
        text.setText(zbonPrint != null ? zbonPrint.getTitle() + "\n" + zbonPrint.getText() : "");
        layout.addView(text);
        if (showButton) {
            XBonFragmentListener listener = (XBonFragmentListener) requireActivity();
            Button button = new Button(requireContext());
            // Decided once when the view is made. Any action other than the exact back string,
            // including null, gives the close button.
            boolean back = "action_back_to_cashdesk".equals(buttonAction);
            button.setText(back ? "Zurück zur Kasse" : "Schließen");
            button.setOnClickListener(v -> {
                if (back) {
                    listener.onBackToCashdesk();
                } else {
                    listener.onCloseView();
                }
            });
            layout.addView(button);
        }
        return layout;
    }
}
