/*
 * Wraps the number-state DAO. Creation hashes and saves a freshly constructed state, logs any
 * failure and turns it into null. Deletion passes the id straight to the DAO.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.base.pojo.Cashdesknumberstate;

import javax.inject.Inject;

/**
 * Creates and removes the number states (receipt and Z numbers) of cashdesks.
 */
public class CashdesknumberstateRepository {

    private final static String LOGTAG = CashdesknumberstateRepository.class.getName();

    private final CashdesknumberstateDao cashdesknumberstateDao;

    @Inject
    public CashdesknumberstateRepository(CashdesknumberstateDao cashdesknumberstateDao) {
        this.cashdesknumberstateDao = cashdesknumberstateDao;
    }

    /**
     * Saves a new number state starting at 0 for every number, with its hash. Null when it could
     * not be saved.
     */
    public Cashdesknumberstate createNewCashdesknumberstate() {
        Cashdesknumberstate cashdesknumberstate = new Cashdesknumberstate();
        try {
            // The false flag goes to hashAndSave unchanged; ProductorderRepository passes true
            // when it saves an incremented state.
            cashdesknumberstateDao.hashAndSave(cashdesknumberstate, false);
        } catch (Exception e) {
            // Every exception is caught here, checked or not, so callers must test for null rather
            // than catch anything.
            WiLog.e(LOGTAG, "createNewCashdesknumberstate", e);
            return null;
        }
        return cashdesknumberstate;
    }

    public void delete(long id) {
        cashdesknumberstateDao.delete(id);
    }
}
