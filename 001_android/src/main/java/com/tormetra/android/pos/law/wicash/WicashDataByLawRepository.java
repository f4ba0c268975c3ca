/*
 * Implemented by repositories that resolve a payment type by id, and its law payment type either
 * by description or by payment type id for a booth.
 */
package com.tormetra.android.pos.law.wicash;

import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Paymenttypebylaw;

/**
 * The payment type lookups the law data needs.
 */
public interface WicashDataByLawRepository {

    Paymenttype getPaymenttypeById(long id);

    Paymenttypebylaw getPaymenttypeByLaw(String description);

    Paymenttypebylaw getPaymenttypebylawForBooth(long paymenttypeId);
}
