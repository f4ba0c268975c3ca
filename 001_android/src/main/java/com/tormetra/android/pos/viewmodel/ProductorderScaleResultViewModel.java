/*
 * Weighs a product at the scale and publishes the outcome to an observer. weigh may first assign
 * the product to a self-picker row and save it, then reads the unit price of the product's packing
 * unit and passes it with the tare to the weigh repository. The product, the weight, the tare, the
 * self-picker id and the full weighing result are wrapped in one ScaleResult and posted to the
 * LiveData that getScaleResult exposes.
 */
package com.tormetra.android.pos.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormetra.android.pos.repository.PriceRepository;
import com.tormetra.android.pos.scale.ScaleResult;
import com.tormetra.android.pos.scale.WeighRepository;
import com.tormetra.android.pos.scale.WeighingResult;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Productviewgroupitem;
import com.tormetra.base.pojo.Selfpicker;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;

/**
 * Weighing a product at the scale, and its result.
 */
@HiltViewModel
public class ProductorderScaleResultViewModel extends ViewModel {

    private final WeighRepository weighRepository;
    private final PriceRepository priceRepository;
    private final WiSQLiteOpenHelper sqlHelper;
    private final MutableLiveData<ScaleResult> scaleResult = new MutableLiveData<>();

    @Inject
    public ProductorderScaleResultViewModel(WeighRepository weighRepository, PriceRepository priceRepository,
                                            WiSQLiteOpenHelper sqlHelper) {
        this.weighRepository = weighRepository;
        this.priceRepository = priceRepository;
        this.sqlHelper = sqlHelper;
    }

    /**
     * Weighs the product at its price now, less the tare (of its self-picker when one is given,
     * which then holds the product).
     */
    public void weigh(Productviewgroupitem productviewgroupitem, Double tare, Long selfpickerId) {
        // A null id skips the lookup. An id with no row also gives null, so nothing is updated,
        // yet the id is still passed into the ScaleResult below.
        Selfpicker selfpicker = selfpickerId != null ? sqlHelper.select(Selfpicker.class, selfpickerId) : null;
        if (selfpicker != null) {
            selfpicker.setProductviewgroupitem_id(productviewgroupitem.getId());
            sqlHelper.update(selfpicker);
        }
        // The price is looked up by the packing unit, not by the product item.
        Double unitprice = priceRepository.getUnitprice(productviewgroupitem.getPackingunit_id());
        // The null check keeps a missing price from throwing while unboxing. Such a product is
        // weighed at a unit price of 0 instead.
        WeighingResult result = weighRepository.weigh(unitprice != null ? unitprice : 0d, tare);
        // setValue publishes synchronously, so weigh has to be called on the main thread. The
        // weight is copied out of the result and passed next to the full result, and the fifth
        // argument is always null here.
        scaleResult.setValue(new ScaleResult(productviewgroupitem, result.getWeight(), tare, selfpickerId, null, result));
    }

    public LiveData<ScaleResult> getScaleResult() {
        return scaleResult;
    }
}
