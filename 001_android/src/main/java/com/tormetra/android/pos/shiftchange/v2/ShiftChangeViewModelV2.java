/*
 * A view model for the shift change that gathers its collaborators. Dagger builds it in two steps.
 * First the @Inject constructor receives the Application and hands it to AndroidViewModel. Then
 * members injection fills the @Inject fields. Because of that order, every field is still null
 * while the constructor runs, and a field can only be read once construction and injection are
 * both done.
 */
package com.tormetra.android.pos.shiftchange.v2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.tormetra.android.pos.DataManager;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.repository.CashbookRepository;
import com.tormetra.android.pos.repository.CashdeskCountingProtocolRepository;
import com.tormetra.android.pos.repository.CashtransitRepository;
import com.tormetra.android.pos.repository.LocationStockRepository;
import com.tormetra.android.pos.repository.PersonMobileRepository;
import com.tormetra.android.pos.repository.PrincipalRepository;
import com.tormetra.android.pos.repository.SafebagprotocolRepository;
import com.tormetra.android.pos.repository.ShiftChangeRepository;
import com.tormetra.android.pos.repository.TransferRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.repository.WorkflowRepository;
import com.tormetra.android.pos.service.ProcessService;

import javax.inject.Inject;

/**
 * The shift change (built by its committed factory and members injector; nothing in the app shows
 * it yet).
 */
public class ShiftChangeViewModelV2 extends AndroidViewModel {

    /**
     * The fields are package-private because Dagger writes injected fields directly and cannot
     * reach private ones.
     */
    @Inject CashtransitRepository cashtransitRepository;
    @Inject ShiftChangeRepository shiftChangeRepository;
    @Inject PersonMobileRepository personRepository;
    @Inject TransferRepository transferRepository;
    @Inject CashdeskCountingProtocolRepository cashdeskCountingProtocolRepository;
    @Inject CashbookRepository cashbookRepository;
    @Inject WorkflowRepository workflowRepository;
    @Inject SettingsDao settingsDao;
    @Inject LocationStockRepository locationStockRepository;
    @Inject CashdeskCountingProtocolRepository ccpRepository;
    @Inject PrincipalRepository principalRepository;
    @Inject SafebagprotocolRepository safebagprotocolRepository;
    @Inject ProcessService processService;

    /**
     * Dagger supplies all three arguments; AndroidViewModel keeps the Application, which
     * getApplication() returns later.
     */
    @Inject
    public ShiftChangeViewModelV2(Application application, WicashPreferencesRepository preferencesRepository,
                                  DataManager dataManager) {
        super(application);
    }
}
