package com.tormetra.android.pos.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormetra.android.pos.scale.ScaleResult;

/**
 * The result of weighing a product at the scale.
 */
public class ProductorderScaleResultViewModel extends ViewModel {

    private final MutableLiveData<ScaleResult> scaleResult = new MutableLiveData<>();

    public LiveData<ScaleResult> getScaleResult() {
        return scaleResult;
    }
}
