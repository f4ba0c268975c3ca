/*
 * Lists the current cashbook's orders as plain text rows built in code, one per order since the
 * cashbook started at its cashdesk. Preorders react to a tap and hand their id through
 * CashpointOrderHolder to CashpointActivity; sales react to a long press and open LoginFragment
 * for deletion. The fragment calls back through the listener methods, which pass everything to
 * DataManager, and onOK rebuilds the list afterwards.
 */
package com.tormetra.android.pos.view.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormetra.android.pos.DataManager;
import com.tormetra.android.pos.helper.CashpointOrderHolder;
import com.tormetra.android.pos.repository.CashbookRepository;
import com.tormetra.android.pos.repository.PersonMobileRepository;
import com.tormetra.android.pos.repository.ProductorderRepository;
import com.tormetra.android.pos.view.fragments.LoginFragment;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.PersonMobile;
import com.tormetra.base.pojo.Productorder;

import java.text.NumberFormat;
import java.util.Locale;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The sales and open preorders of the current cashbook. Tapping a preorder takes it up into the
 * till's basket to be paid; holding a sale deletes it after a member of staff logged in.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class ProductorderHistoryActivity extends Hilt_ProductorderHistoryActivity implements LoginFragment.LoginFragmentListener {

    /**
     * Hilt fills these in super.onCreate, so they can be used only after that call.
     */
    @Inject DataManager dataManager;
    @Inject ProductorderRepository productorderRepository;
    @Inject CashbookRepository cashbookRepository;
    @Inject PersonMobileRepository personMobileRepository;

    /**
     * The container that showOrders clears and refills.
     */
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Verkaufshistorie");
        ScrollView scrollView = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        setContentView(scrollView);
        showOrders();
    }

    private void showOrders() {
        list.removeAllViews();
        Cashbook cashbook = cashbookRepository.getCurrentCashbookFromPrefs();
        // German currency format, so 12.5 shows as 12,50 €.
        NumberFormat money = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        // Orders come from the cashbook's cashdesk since the cashbook's start time, in the order
        // the repository returns them.
        for (Productorder order : productorderRepository.getProductordersSince(cashbook.getCashdesk_id(), cashbook.getStarttime())) {
            TextView line = new TextView(this);
            line.setPadding(16, 16, 16, 16);
            if (order.isPreorder()) {
                line.setText("Vorbestellung  " + money.format(order.getTotal()));
                line.setOnClickListener(v -> {
                    // Set before starting the activity, so CashpointActivity finds the pending id
                    // when it handles the intent.
                    CashpointOrderHolder.getInstance().setPendingPreorderId(order.getId());
                    // When CashpointActivity is already in the task, CLEAR_TOP with SINGLE_TOP
                    // brings that instance back and closes the activities above it, this one
                    // included, instead of stacking a new one.
                    startActivity(new Intent(this, CashpointActivity.class).putExtra("from_preorder", true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                });
            } else {
                line.setText("Beleg " + order.getReceiptnumber() + "  " + money.format(order.getTotal()));
                line.setOnLongClickListener(v -> {
                    // true marks the delete case; the order id travels with the fragment and comes
                    // back in the listener calls.
                    LoginFragment.newInstance(true, order.getId()).show(getSupportFragmentManager(), LoginFragment.FRAGTAG);
                    // Consumes the long press so no click follows.
                    return true;
                });
            }
            list.addView(line);
        }
    }

    @Override
    public void onOK(String username, String password, DialogInterface dialogInterface, boolean isDelete, Long orderId) {
        dataManager.onLoginFragmentOk(username, password, dialogInterface, isDelete, orderId);
        // Rebuilt right after DataManager has handled the login, so the list shows what the
        // repository holds at that moment.
        showOrders();
    }

    @Override
    public void handleTransferConfirmation(Long id, Long orderId, DialogInterface dialog, String username, String password,
                                           boolean skip, boolean transfer, String msg) {
        dataManager.handleTransferConfirmation(id, orderId, dialog, username, password, skip, transfer, msg);
    }

    @Override
    public void onEmployeeCardScanned(String cardId, DialogInterface dialogInterface, boolean isDelete, Long orderId) {
        dataManager.onLoginFragmentCardScanned(cardId, dialogInterface, isDelete, orderId);
    }

    @Override
    public PersonMobile getPersonMobile(long cardId) {
        return personMobileRepository.getPersonById(cardId);
    }
}
