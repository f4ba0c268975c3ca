/*
 * Re-posts online receipts for the product orders with a receipt reference whose time falls
 * between a start timestamp from the input data and the moment the work starts. doWork counts the
 * matching orders and pages through them in batches by delivery date. It sends each order through
 * postReceipt and pauses after each one. It publishes processed, sent, failed and total counts as
 * progress, and buildResult returns the same counts as the success output. Stopping the worker
 * ends the run early with whatever counts it has reached.
 */
package com.tormetra.android.pos.print.onlinereceipt;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.tormetra.android.common.util.DatetimeUtils;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.print.OnlineReceiptAPIController;
import com.tormetra.android.pos.print.OnlineReceiptAPIHelper;
import com.tormetra.android.pos.print.OnlinereceiptRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.ProductorderRepository;
import com.tormetra.android.pos.repository.ReceiptPrintRepository;
import com.tormetra.android.pos.util.UrlInterceptor;
import com.tormetra.android.print.pojo.ReceiptPrint;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.receipts.model.Receipt;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import java.util.List;

import javax.inject.Named;

public class PostOnlineReceiptsSinceWorker extends OnlineReceiptWokerBase {

	/**
	 * Input key for the lower time bound; when it is absent the worker starts from 0, so every
	 * order up to now is included.
	 */
	public static final String EXTRA_TIMESTAMP_FROM = "timestamp_from";
	/**
	 * These four keys serve both the progress data and the final output data, so observers read
	 * the same names in both.
	 */
	public static final String PROGRESS_PROCESSED_COUNT = "processed_count";
	public static final String PROGRESS_SENT_COUNT = "sent_count";
	public static final String PROGRESS_FAILED_COUNT = "failed_count";
	public static final String PROGRESS_TOTAL_COUNT = "total_count";

	private static final String LOGTAG = PostOnlineReceiptsSinceWorker.class.getName();
	private static final int BATCH_SIZE = 100;
	/**
	 * Pause after each order, so 1,000 orders take at least 100 seconds on sleeping alone.
	 */
	private static final long BASE_DELAY_MILLIS = 100L;
	/**
	 * Progress is published every 10 processed orders, and also when the processed count reaches
	 * the total.
	 */
	private static final int PROGRESS_UPDATE_INTERVAL = 10;

	@AssistedInject
	public PostOnlineReceiptsSinceWorker(@Assisted @NonNull Context context,
			@Assisted @NonNull WorkerParameters workerParams,
			OnlinereceiptRepository onlinereceiptRepository,
			ReceiptPrintRepository receiptPrintRepository,
			LicenceRepository licenceRepository,
			ProductorderRepository productorderRepository,
			OnlineReceiptAPIHelper onlineReceiptAPIHelper,
			@Named("online-receipt-url-interceptor") UrlInterceptor urlInterceptor,
			OnlineReceiptAPIController onlineReceiptAPIController) {
		// The repositories, helper and controller used below are fields of the base class, set
		// through this call.
		super(context, workerParams, onlinereceiptRepository, receiptPrintRepository, licenceRepository, productorderRepository, onlineReceiptAPIHelper, urlInterceptor, onlineReceiptAPIController);
	}

	@NonNull
	@Override
	public Result doWork() {
		Data inputData = getInputData();
		long timestampFrom = inputData.getLong(EXTRA_TIMESTAMP_FROM, 0L);
		// The upper bound is fixed once, so orders that arrive while the worker runs stay out of
		// both the count and the pages.
		long timestampTo = DatetimeUtils.currentTimeMillisUTC();

		// The total is counted only once; if the data changes during the run, processedCount may
		// never equal it, which is why buildResult publishes a final update.
		int totalCount = productorderRepository.countProductordersWithReceiptrefBetween(timestampFrom, timestampTo);
		int processedCount = 0;
		int sentCount = 0;
		int failedCount = 0;
		// Publishing zeros first lets observers see the total before any receipt is posted.
		publishProgress(processedCount, sentCount, failedCount, totalCount);

		// pages through the orders by delivery date, the cursor being the last delivery date seen
		long cursor = timestampFrom - 1L;
		while (!isStopped()) {
			// The cursor is the only argument that changes between calls, so each page depends on
			// the last delivery date of the previous page; a null or empty page ends the loop.
			List<Productorder> batch = productorderRepository.getProductordersWithReceiptrefBetween(timestampFrom, timestampTo, cursor, BATCH_SIZE);
			if (batch == null || batch.isEmpty()) {
				break;
			}

			for (Productorder productorder : batch) {
				// The cursor advances before posting, so an order whose post fails is counted once
				// and is not retried in this run.
				cursor = productorder.getDeliverydate();
				if (postReceipt(productorder)) {
					sentCount++;
				} else {
					failedCount++;
				}
				processedCount++;
				// Example: with 25 orders, progress goes out at 10, 20 and 25.
				if (processedCount % PROGRESS_UPDATE_INTERVAL == 0
						|| processedCount == totalCount) {
					publishProgress(processedCount, sentCount, failedCount, totalCount);
				}
				// A stop or interrupt returns the partial counts at once instead of reading
				// another page.
				if (!sleepBetweenReceipts()) {
					return buildResult(processedCount, sentCount, failedCount, totalCount);
				}
			}
		}
		return buildResult(processedCount, sentCount, failedCount, totalCount);
	}

	/**
	 * Publishes the final counts and returns them as success output, even when failedCount is
	 * above zero or the run was stopped.
	 */
	private Result buildResult(int processedCount, int sentCount, int failedCount, int totalCount) {
		publishProgress(processedCount, sentCount, failedCount, totalCount);
		return Result.success(new Data.Builder()
				.putInt(PROGRESS_PROCESSED_COUNT, processedCount)
				.putInt(PROGRESS_SENT_COUNT, sentCount)
				.putInt(PROGRESS_FAILED_COUNT, failedCount)
				.putInt(PROGRESS_TOTAL_COUNT, totalCount)
				.build());
	}

	/**
	 * Returns true only when the worker may go on: false if it is stopped before or after the
	 * pause, or if the sleep is interrupted.
	 */
	private boolean sleepBetweenReceipts() {
		if (isStopped()) {
			return false;
		}
		try {
			Thread.sleep(BASE_DELAY_MILLIS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared, so code
			// further up can still see it.
			Thread.currentThread().interrupt();
			WiLog.w(LOGTAG, "Receipt resend worker interrupted during base delay.");
			return false;
		}
		return !isStopped();
	}

	/**
	 * Returns true only for a non-null response that reports success; a null order, a missing
	 * receiptref, a null receipt or a null or failed response all count as failures, and a null
	 * response is not logged.
	 */
	private boolean postReceipt(Productorder productorder) {
		if (productorder == null) {
			return false;
		}
		String receiptref = productorder.getReceiptref();
		if (receiptref == null || receiptref.isEmpty()) {
			WiLog.e(LOGTAG, "receiptref of productorder with id '" + productorder.getId() + "' is not set!");
			return false;
		}
		ReceiptPrint receiptPrint = receiptPrintRepository.getReceiptPrint(productorder, true);
		Receipt receipt = onlineReceiptAPIHelper.toReceipt(receiptPrint);
		if (receipt == null) {
			WiLog.e(LOGTAG, "receipt is null. probably no receipt print present.");
			return false;
		}
		PostOnlineReceiptResponse postReceiptResponse = onlineReceiptAPIController.postReceipt(receipt);
		if (postReceiptResponse != null && postReceiptResponse.isSuccessful()) {
			WiLog.d(LOGTAG, "postReceipt.onSuccess :) productorderId = " + productorder.getId());
			return true;
		} else if (postReceiptResponse != null && postReceiptResponse.getT() != null) {
			// When the response carries a throwable, it is logged with the error code so its stack
			// trace is kept.
			WiLog.e(LOGTAG, "postReceipt.onError :( -> code = " + postReceiptResponse.getErrorCode(), postReceiptResponse.getT());
		} else if (postReceiptResponse != null){
			WiLog.e(LOGTAG, "postReceipt.onError :( -> code = " + postReceiptResponse.getErrorCode());
		}
		return false;
	}

	private void publishProgress(int processedCount, int sentCount, int failedCount, int totalCount) {
		// setProgressAsync is not awaited, so the loop goes on while the update is delivered.
		setProgressAsync(new Data.Builder()
				.putInt(PROGRESS_PROCESSED_COUNT, processedCount)
				.putInt(PROGRESS_SENT_COUNT, sentCount)
				.putInt(PROGRESS_FAILED_COUNT, failedCount)
				.putInt(PROGRESS_TOTAL_COUNT, totalCount)
				.build());
	}
}
