/*
 * Provides static accessors that read and update the per-cashdesk number state through the DAO
 * passed in, plus a lazily created shared instance. Every method is static synchronized and so
 * locks the same class object, which serializes reads, saves and instance creation across threads.
 */
package com.tormetra.android.pos.helper;

import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.base.pojo.Cashdesknumberstate;

public class CashdesknumberHelper {

    private static CashdesknumberHelper INSTANCE;

    public static synchronized CashdesknumberHelper getInstance(){
        if(INSTANCE == null){
            INSTANCE = new CashdesknumberHelper();
        }
        return INSTANCE;
    }

    public static synchronized long getLastReceiptnumber(CashdesknumberstateDao cashdesknumberstateDao, long cashdeskId){
        Cashdesknumberstate cashdesknumberstate = cashdesknumberstateDao.getObjectByCashdeskId(cashdeskId);
        return cashdesknumberstate.getLastreceiptnumber();
    }

    public static synchronized void saveZbonnumber(CashdesknumberstateDao cashdesknumberstateDao,
                                                   long cashdeskId, long zbonnumber){

        // The DAO result is dereferenced directly, so a state row must already exist for
        // cashdeskId.
        Cashdesknumberstate cashdesknumberstate = cashdesknumberstateDao.getObjectByCashdeskId(cashdeskId);
        cashdesknumberstate.setLastzbonnumber(zbonnumber);
        cashdesknumberstateDao.hashAndSave(cashdesknumberstate, true);
    }
}
