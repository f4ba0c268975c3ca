/*
 * Builds on WicashDataByLawRepositoryBase, from which all its lookups come. It does not override
 * setCashbook, so whatever the base does on a cashbook change applies unchanged.
 */
package com.tormetra.android.pos.law.wicash;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CustomerDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.PersonDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.dao.ProductorderDaoImpl;
import com.tormetra.android.pos.dao.ProductordercancellationDao;
import com.tormetra.android.pos.dao.TseUsageDao;
import com.tormetra.android.pos.dao.VatvalueDao;
import com.tormetra.android.pos.repository.PackingunitRepository;

/**
 * The law data lookups around the orders of one cashbook.
 */
public class WicashProductorderDataRepository extends WicashDataByLawRepositoryBase {

    public WicashProductorderDataRepository(ProductorderDaoImpl productorderDao, CashdeskDao cashdeskDao, CashbookDao cashbookDao, PrincipalDao principalDao, CustomerDao customerDao, TseUsageDao tseUsageDao, BoothDao boothDao, PersonDao personDao, PaymenttypeDao paymenttypeDao, VatvalueDao vatvalueDao, PackingunitRepository packingunitRepository, ProductordercancellationDao productordercancellationDao) {
        // The base receives the same eight DAOs, in the same order, as
        // WicashCashpointClosingDataRepository passes, so both repositories share one lookup
        // setup.
        super(cashdeskDao, cashbookDao, principalDao, customerDao, tseUsageDao, boothDao, paymenttypeDao, vatvalueDao);
    }
}
