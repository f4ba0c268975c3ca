package com.tormetra.android.pos.view.fragments;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.tormetra.base.pojo.PersonMobile;

/**
 * A member of staff logs in (name and password, or staff card) to take over or delete an order.
 */
public class LoginFragment extends DialogFragment {

    public static final String FRAGTAG = "login_fragment";

    public interface LoginFragmentListener {
        void onOK(String username, String password, DialogInterface dialogInterface, boolean isDelete, Long orderId);

        void handleTransferConfirmation(Long id, Long orderId, DialogInterface dialog, String username, String password,
                                        boolean skip, boolean transfer, String msg);

        void onEmployeeCardScanned(String cardId, DialogInterface dialogInterface, boolean isDelete, Long orderId);

        PersonMobile getPersonMobile(long cardId);
    }
}
