/*
 * Stores, at construction, the collaborators that the online-receipt workers share in protected
 * final fields, so each subclass reads the same repositories, API helper, URL interceptor and API
 * controller without building them itself. The class does no work of its own. As an abstract
 * Worker it leaves doWork to its subclasses, which WorkManager calls on a background thread once
 * this constructor has run.
 */
package com.tormetra.android.pos.print.onlinereceipt;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tormetra.android.pos.print.OnlineReceiptAPIController;
import com.tormetra.android.pos.print.OnlineReceiptAPIHelper;
import com.tormetra.android.pos.print.OnlinereceiptRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.ProductorderRepository;
import com.tormetra.android.pos.repository.ReceiptPrintRepository;
import com.tormetra.android.pos.util.UrlInterceptor;

/**
 * Base of the workers that send online receipts: holds what they share, the orders and their
 * receipt prints, the conversion to the service's receipts and the service's client.
 */
public abstract class OnlineReceiptWokerBase extends Worker {

	/**
	 * Each field is final and set exactly once in the constructor. Nothing checks for null, so a
	 * null argument stays null in the field.
	 */
	protected final OnlinereceiptRepository onlinereceiptRepository;
	protected final ReceiptPrintRepository receiptPrintRepository;
	protected final LicenceRepository licenceRepository;
	protected final ProductorderRepository productorderRepository;
	protected final OnlineReceiptAPIHelper onlineReceiptAPIHelper;
	protected final UrlInterceptor urlInterceptor;
	protected final OnlineReceiptAPIController onlineReceiptAPIController;

	public OnlineReceiptWokerBase(@NonNull Context context, @NonNull WorkerParameters workerParams,
			OnlinereceiptRepository onlinereceiptRepository,
			ReceiptPrintRepository receiptPrintRepository,
			LicenceRepository licenceRepository,
			ProductorderRepository productorderRepository,
			OnlineReceiptAPIHelper onlineReceiptAPIHelper,
			UrlInterceptor urlInterceptor,
			OnlineReceiptAPIController onlineReceiptAPIController) {
		// The super call must come first. It hands the context and WorkManager's parameters on to
		// Worker before any field is assigned.
		super(context, workerParams);
		this.onlinereceiptRepository = onlinereceiptRepository;
		this.receiptPrintRepository = receiptPrintRepository;
		this.licenceRepository = licenceRepository;
		this.productorderRepository = productorderRepository;
		this.onlineReceiptAPIHelper = onlineReceiptAPIHelper;
		this.urlInterceptor = urlInterceptor;
		this.onlineReceiptAPIController = onlineReceiptAPIController;
	}
}
