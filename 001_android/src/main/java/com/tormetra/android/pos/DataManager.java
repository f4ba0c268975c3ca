package com.tormetra.android.pos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.android.pos.fiscalisation.at.fiskaly.FiskalyApiControllerAT;
import com.tormetra.android.pos.law.wicash.WicashDataByLawHelper;
import com.tormetra.android.pos.scale.WeighingResult;
import com.tormetra.android.pos.service.ProcessService;
import com.tormetra.android.pos.viewmodel.BasketViewModel;
import com.tormetra.android.pos.viewmodel.ProductorderScaleResultViewModel;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Person;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.Productviewgroupitem;
import com.tormetra.base.util.PasswordManager;

/**
 * The till's actions on the basket: it hands each to the basket view model of the till activity
 * it is called from, which is the context passed in.
 */
public class DataManager {

    private final Context context;

    /** The till the last basket action came from; the numpad's amount goes to its basket. */
    private Context till;

    public DataManager(Context context, WicloudApiServiceFactory wicloudApiServiceFactory,
                       FiskalyApiControllerAT fiskalyApiControllerAT, WicashDataByLawHelper dataByLawHelper,
                       ProcessService processService) {
        this.context = context;
    }

    private BasketViewModel basket(Context context) {
        till = context;
        return new ViewModelProvider((ViewModelStoreOwner) context).get(BasketViewModel.class);
    }

    /**
     * Puts the product into the basket: amountText is its quantity as typed (a comma as decimal
     * separator, empty for one), manualPrice a price typed in place of its own; tare, the
     * self-picker or order item, pack count and weighing result come with weighed products. A
     * voucher product asks for its code instead.
     */
    public void proceedOnCashpointGridItemClicked(Context context, FragmentManager fragmentManager, boolean isPreorder,
                                                  Productviewgroupitem productviewgroupitem, String amountText,
                                                  Double manualPrice, Double tare, Long selfpickerId, Double packCount,
                                                  WeighingResult weighingResult) {
        String amount = amountText == null || amountText.isEmpty() ? "1" : amountText.replace(',', '.');
        if (basket(context).isVouchercodeDialogNeeded(productviewgroupitem.getPackingunit_id())) {
            basket(context).showVoucherDialog(Double.parseDouble(amount), productviewgroupitem.getPackingunit_id());
            return;
        }
        basket(context).addProduct(productviewgroupitem, Double.parseDouble(amount), manualPrice, tare, selfpickerId,
                weighingResult);
    }

    /**
     * Weighs the product at the scale; its result goes to the till's scale result view model.
     */
    public void onScaleProductSelected(Context context, FragmentManager fragmentManager, boolean isPreorder,
                                       Productviewgroupitem productviewgroupitem, String amountText, Double tare,
                                       Long selfpickerId) {
        new ViewModelProvider((ViewModelStoreOwner) context).get(ProductorderScaleResultViewModel.class)
                .weigh(productviewgroupitem, tare, selfpickerId);
    }

    /**
     * The amount typed on the numpad becomes the quantity of the selected basket line.
     */
    public void numpadEnter(Double amount) {
        if (till != null) {
            basket(till).setSelectedQuantity(amount);
        }
    }

    public void onBasketItemClick(boolean isEditFragmentVisible, int pos, Context context) {
        basket(context).selectItem(pos);
    }

    public void removeBasketItem(int pos, boolean isFromProductorderHistory, Context context) {
        basket(context).removeItem(pos);
    }

    public void removeDiscount(Productorderitem productorderitem, Context context) {
        basket(context).removeDiscount(productorderitem);
    }

    /**
     * A member of staff who logs in with the right password deletes the order, or takes it over;
     * the login dialog then closes. A refused login changes nothing.
     */
    public void onLoginFragmentOk(String username, String password, DialogInterface dialogInterface, boolean isDelete,
                                  Long orderId) {
        Person person = SyncApp.getSqlHelper(context).selectFirst(Person.class, "username = ?", null, username);
        if (person != null && person.getPasswordhash() != null
                && person.getPasswordhash().equals(PasswordManager.hashPassword(person.getPasswordsalt(), password))) {
            onStaffLoggedIn(person, dialogInterface, isDelete, orderId);
        }
    }

    /**
     * The staff card's id is the person's id.
     */
    public void onLoginFragmentCardScanned(String cardId, DialogInterface dialogInterface, boolean isDelete, Long orderId) {
        Person person = SyncApp.getSqlHelper(context).select(Person.class, Long.parseLong(cardId));
        if (person != null) {
            onStaffLoggedIn(person, dialogInterface, isDelete, orderId);
        }
    }

    private void onStaffLoggedIn(Person person, DialogInterface dialogInterface, boolean isDelete, Long orderId) {
        ProductorderDao productorderDao = new ProductorderDao(SyncApp.getSqlHelper(context));
        if (isDelete) {
            productorderDao.deleteProductorder(orderId);
        } else {
            Productorder productorder = productorderDao.getProductorder(orderId);
            productorder.setCreator_person_id(person.getId());
            productorderDao.updateProductorder(productorder);
        }
        dialogInterface.dismiss();
    }

    public boolean handleTransferConfirmation(Long id, Long orderId, DialogInterface dialog, String username,
                                              String password, boolean skip, boolean transfer, String msg) {
        return false;
    }

    /**
     * Opens the till anew, on top of the screens above it.
     */
    public void startCashpointActivity(Context context) {
        Intent intent = new Intent().setClassName(context, "com.tormetra.android.pos.view.activities.CashpointActivity");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void onSaveOrderFailed(Context context, String message) {
        basket(context).onSaveOrderFailed(message, false);
    }

    public void close() {
    }
}
