/*
 * Binds the shared lookups of WicashDataByLawRepositoryBase to one cashbook at a time. It adds no
 * lookups of its own and passes its eight DAOs straight to the base.
 */
package com.tormetra.android.pos.law.wicash;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CustomerDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.dao.TseUsageDao;
import com.tormetra.android.pos.dao.VatvalueDao;
import com.tormetra.base.pojo.Cashbook;

/**
 * The master data of one cashbook for its DSFinV-K cashpoint closing.
 */
public class WicashCashpointClosingDataRepository extends WicashDataByLawRepositoryBase {

    public WicashCashpointClosingDataRepository(CashdeskDao cashdeskDao, CashbookDao cashbookDao, PrincipalDao principalDao, CustomerDao customerDao, TseUsageDao tseUsageDao, BoothDao boothDao, PaymenttypeDao paymenttypeDao, VatvalueDao vatvalueDao) {
        super(cashdeskDao, cashbookDao, principalDao, customerDao, tseUsageDao, boothDao, paymenttypeDao, vatvalueDao);
    }

    /**
     * Also forgets what was looked up for the cashbook before, as one repository serves several.
     */
    @Override
    public void setCashbook(Cashbook cashbook) {
        super.setCashbook(cashbook);
        // The cache is cleared after the new cashbook is stored, so the next lookup reads for that
        // cashbook. Setting the same cashbook again also empties it.
        clearCache();
    }
}
