/*
 * Shows a list dialog that cannot be cancelled and names the local products matching a coupon's
 * purpose sales units. The picked product and the coupon are handed to the hosting activity. The
 * coupon travels as a serializable argument, so it survives recreation of the fragment.
 * onCreateDialog rebuilds the product list from the local database every time the dialog is
 * created.
 */
package com.tormetra.android.pos.voucher;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.android.pos.wicloud.model.coupon.SalesUnit;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Productviewgroupitem;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which product a single-purpose voucher is for: the products of its purpose sales units;
 * the one chosen goes to the till. The coupon is already made, so the question can't be cancelled.
 */
public class SelectProductForMultiproductVoucherDialog extends DialogFragment {

    public static SelectProductForMultiproductVoucherDialog newInstance(Coupon coupon) {
        SelectProductForMultiproductVoucherDialog dialog = new SelectProductForMultiproductVoucherDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("coupon", coupon);
        dialog.setArguments(arguments);
        // Set on the fragment, which applies it to the dialog it creates, so the back key and
        // touches outside do not dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs newInstance to have been used, because requireArguments throws when no argument
        // bundle was set.
        Coupon coupon = (Coupon) requireArguments().getSerializable("coupon");
        WiSQLiteOpenHelper sqlHelper = SyncApp.getSqlHelper(requireContext());
        List<Productviewgroupitem> products = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Each sales unit's externalId is matched against packingunit_id, and the first product
        // row found is taken. Units without a local product are skipped, so the names and products
        // lists stay index-aligned.
        for (SalesUnit salesUnit : coupon.getPurposeSalesUnits()) {
            Productviewgroupitem product = sqlHelper.selectFirst(Productviewgroupitem.class, "packingunit_id = ?", null,
                    String.valueOf(salesUnit.getExternalIdAsLong()));
            if (product != null) {
                products.add(product);
                names.add(product.getName());
            }
        }
        // The host activity must implement this listener, otherwise the cast throws
        // ClassCastException while the dialog is being built.
        SelectProductForMultiproductVoucherFragment.SelectProductForMultipurposeVoucherFragmentListener listener =
                (SelectProductForMultiproductVoucherFragment.SelectProductForMultipurposeVoucherFragmentListener) requireActivity();
        // The tapped item's index points straight into products, because both lists were filled
        // together. Tapping an item dismisses the dialog and hands that product and the coupon to
        // the activity.
        return new AlertDialog.Builder(requireContext())
                .setTitle("Für welches Produkt ist der Gutschein " + coupon.getCouponCode() + "?")
                .setItems(names.toArray(new String[0]), (d, which) -> listener.onProductSelected(products.get(which), coupon))
                .create();
    }
}
