/*
 * Lists the self-picker containers the cashpoint view model holds, showing each barcode with its
 * tare. It reports the tapped one to the hosting activity together with the product item id and
 * numpad text given to newInstance. The positive button instead asks the activity to open the
 * dialog for a new container, passing no barcode.
 */
package com.tormetra.android.pos.view.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.CashpointActivityViewModel;
import com.tormetra.base.pojo.Selfpicker;

import java.util.List;

/**
 * Chooses the self-picker container a product is weighed in, or creates a new one.
 */
public class SelectSelfPickerDialog extends DialogFragment {

    public static final String FRAGTAG = "select_selfpicker_dialog";

    public interface SelectSelfPickerDialogListener {
        void onSelfPickerSelected(Selfpicker selfpicker, long productviewgroupitemId, String amountText, Double selfpickerAmount);

        void showNewSelfPickerDialog(String barcode);
    }

    private long productviewgroupitemId;
    private String numpadText;

    /**
     * Only the product item id and the numpad text are kept on the instance, and they travel
     * unchanged to onSelfPickerSelected.
     */
    public static SelectSelfPickerDialog newInstance(long selfpickerCount, long productviewgroupitemId, String numpadText,
                                                     Double tareDefault) {
        SelectSelfPickerDialog dialog = new SelectSelfPickerDialog();
        dialog.productviewgroupitemId = productviewgroupitemId;
        dialog.numpadText = numpadText;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Selfpicker> selfpickers = new ViewModelProvider(requireActivity()).get(CashpointActivityViewModel.class).getSelfpickers();
        String[] names = new String[selfpickers.size()];
        for (int i = 0; i < names.length; i++) {
            // Rows are built in list order, so the tapped index picks the matching container from
            // the same list.
            names[i] = selfpickers.get(i).getBarcode() + " (Tara " + selfpickers.get(i).getTare() + " kg)";
        }
        SelectSelfPickerDialogListener listener = (SelectSelfPickerDialogListener) requireActivity();
        return new AlertDialog.Builder(requireContext())
                .setTitle("Behälter wählen")
                .setItems(names, (d, which) -> listener.onSelfPickerSelected(selfpickers.get(which), productviewgroupitemId,
                        numpadText, null))
                .setPositiveButton("Neuer Behälter", (d, w) -> listener.showNewSelfPickerDialog(null))
                .setNegativeButton("Abbrechen", null)
                .create();
    }
}
