/*
 * Renders the basket held by the activity-scoped BasketViewModel and sends the user's input on.
 * Lines and total are rebuilt each time the basket LiveData changes. Numpad keys build up a text.
 * Taps go either to the model (payment type, paying) or to the hosting activity, which must
 * implement CashPointFragment.CashPointFragmentListener. The till hosting this fragment reads and
 * clears the numpad text through the public methods, so that text is state shared between the two.
 */
package com.tormetra.android.pos.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.BasketViewModel;
import com.tormetra.android.wiegen.connect.R;
import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productorderitem;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The basket of the till: its lines (tap to select, hold to remove), the total, a numpad whose
 * text is the quantity of the next product (OK sets the selected line's quantity), the payment
 * types and the button that pays.
 */
public class BasketFragment extends Fragment {

    public static final class FRAGMENTMODE {
        public static final int CASHPOINT = 1;
    }

    /**
     * German currency format, so an item total of 12.5 is shown as 12,50 €.
     */
    private final NumberFormat money = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    private TextView numpadText;
    private Button finishBuyBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket, container, false);
        // The cast fails at once with ClassCastException if the activity is not a listener, not on
        // the first tap.
        CashPointFragment.CashPointFragmentListener listener = (CashPointFragment.CashPointFragmentListener) requireActivity();
        BasketViewModel model = new ViewModelProvider(requireActivity()).get(BasketViewModel.class);
        numpadText = view.findViewById(R.id.numpad_text);
        finishBuyBtn = view.findViewById(R.id.finish_buy);
        finishBuyBtn.setOnClickListener(v -> {
            String given = getNumpadTextAsString();
            // An empty numpad means no given amount (null). Otherwise the decimal comma is turned
            // into a point for Double.valueOf, so "20,5" becomes 20.5. The numpad is cleared
            // before the model pays, so the amount is not carried into the next entry.
            model.setGiven(given.isEmpty() ? null : Double.valueOf(given.replace(',', '.')));
            clearNumpad();
            model.onFinishBuyBtn(false, requireActivity());
        });

        GridLayout numpad = view.findViewById(R.id.numpad);
        // The thirteen keys are added in this order and laid out by the grid from the layout. C
        // clears, OK submits, and any other key is appended to the text.
        for (String key : new String[]{"7", "8", "9", "C", "4", "5", "6", ",", "1", "2", "3", "0", "OK"}) {
            Button button = new Button(requireContext());
            button.setText(key);
            button.setOnClickListener(v -> {
                if ("C".equals(key)) {
                    clearNumpad();
                } else if ("OK".equals(key)) {
                    // OK with an empty text sends nothing but still clears; a text of "3" sends
                    // 3.0 to numPadEnter.
                    if (!getNumpadTextAsString().isEmpty()) {
                        listener.numPadEnter(Double.valueOf(getNumpadTextAsString().replace(',', '.')));
                    }
                    clearNumpad();
                } else {
                    numpadText.append(key);
                }
            });
            numpad.addView(button);
        }

        RadioGroup paymenttypes = view.findViewById(R.id.paymenttypes);
        for (Paymenttype paymenttype : model.getPaymenttypes()) {
            RadioButton button = new RadioButton(requireContext());
            button.setId(View.generateViewId());
            button.setText(paymenttype.getDescription());
            // The id is boxed so that equals compares values with the model's current payment
            // type; while that value is null, no button starts checked.
            button.setChecked(Long.valueOf(paymenttype.getId()).equals(model.getPaymenttypeId().getValue()));
            button.setOnClickListener(v -> model.setPaymenttype(paymenttype.getId()));
            paymenttypes.addView(button);
        }

        LinearLayout lines = view.findViewById(R.id.basket_lines);
        TextView total = view.findViewById(R.id.basket_total);
        model.getBasket().observe(getViewLifecycleOwner(), productorder -> {
            // Each basket change discards all line views and rebuilds them, so the positions
            // captured below always match the current item list.
            lines.removeAllViews();
            double sum = 0;
            for (int i = 0; i < productorder.getOrderItems().size(); i++) {
                Productorderitem item = productorder.getOrderItems().get(i);
                TextView line = new TextView(requireContext());
                line.setText(NumberFormat.getInstance(Locale.GERMANY).format(item.getQuantity()) + " x "
                        + item.getProductname() + "  " + money.format(item.getTotal()));
                int position = i;
                line.setOnClickListener(v -> listener.onBasketItemClick(false, position));
                line.setOnLongClickListener(v -> {
                    // A line of a preorder taken up from the order history is removed as such.
                    listener.removeBasketItem(position, requireParentFragment().requireArguments().getBoolean("from_preorder"));
                    return true;
                });
                lines.addView(line);
                // The total is summed from the shown item totals, not read from the order: lines
                // of 2,00 € and 3,50 € give "Summe: 5,50 €".
                sum += item.getTotal();
            }
            total.setText("Summe: " + money.format(sum));
            // The pay button is visible only while the basket has items, and isFinishBuyBtnVisible
            // reads exactly this state.
            finishBuyBtn.setVisibility(productorder.getOrderItems().isEmpty() ? View.GONE : View.VISIBLE);
        });
        return view;
    }

    public boolean isFinishBuyBtnVisible() {
        // False before the view exists, while finishBuyBtn is still null.
        return finishBuyBtn != null && finishBuyBtn.getVisibility() == View.VISIBLE;
    }

    public void hideFinishBuyBtn() {
        finishBuyBtn.setVisibility(View.GONE);
    }

    public String getNumpadTextAsString() {
        return numpadText != null ? numpadText.getText().toString() : "";
    }

    public void clearNumpad() {
        numpadText.setText("");
    }
}
