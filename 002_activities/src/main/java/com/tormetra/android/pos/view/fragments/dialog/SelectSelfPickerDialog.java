package com.tormetra.android.pos.view.fragments.dialog;

import androidx.fragment.app.DialogFragment;

import com.tormetra.base.pojo.Selfpicker;

/**
 * Chooses the self-picker container a product is weighed in.
 */
public class SelectSelfPickerDialog extends DialogFragment {

    public static final String FRAGTAG = "select_selfpicker_dialog";

    public interface SelectSelfPickerDialogListener {
        void onSelfPickerSelected(Selfpicker selfpicker, long productviewgroupitemId, String amountText, Double selfpickerAmount);

        void showNewSelfPickerDialog(String tseBarcode);
    }

    public static SelectSelfPickerDialog newInstance(long selfpickerCount, long productviewgroupitemId, String numpadText,
                                                     Double tareDefault) {
        return new SelectSelfPickerDialog();
    }
}
