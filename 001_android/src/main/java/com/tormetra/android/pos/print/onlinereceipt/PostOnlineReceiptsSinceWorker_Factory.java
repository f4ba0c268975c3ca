/*
 * Builds PostOnlineReceiptsSinceWorker instances by combining the context and worker parameters
 * passed in at run time with seven injected dependencies, each held behind its own provider. The
 * static create method is the only way to obtain the factory, because the constructor is private.
 * get fetches a value from every provider on each call and hands the values to newInstance, which
 * calls the worker constructor in its parameter order. Whether repeated calls share dependency
 * instances depends on how each provider is bound.
 */
package com.tormetra.android.pos.print.onlinereceipt;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.tormetra.android.pos.print.OnlineReceiptAPIController;
import com.tormetra.android.pos.print.OnlineReceiptAPIHelper;
import com.tormetra.android.pos.print.OnlinereceiptRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.ProductorderRepository;
import com.tormetra.android.pos.repository.ReceiptPrintRepository;
import com.tormetra.android.pos.util.UrlInterceptor;

import dagger.internal.Provider;

public final class PostOnlineReceiptsSinceWorker_Factory {
  /**
   * Each provider field matches one constructor parameter of the worker, after the context and the
   * worker parameters.
   */
  private final Provider<OnlinereceiptRepository> onlinereceiptRepositoryProvider;

  private final Provider<ReceiptPrintRepository> receiptPrintRepositoryProvider;

  private final Provider<LicenceRepository> licenceRepositoryProvider;

  private final Provider<ProductorderRepository> productorderRepositoryProvider;

  private final Provider<OnlineReceiptAPIHelper> onlineReceiptAPIHelperProvider;

  /**
   * Supplies the value for the worker's UrlInterceptor parameter, which the worker constructor
   * marks as the named online-receipt URL interceptor.
   */
  private final Provider<UrlInterceptor> urlInterceptorProvider;

  private final Provider<OnlineReceiptAPIController> onlineReceiptAPIControllerProvider;

  /**
   * Private, so instances come only from create.
   */
  private PostOnlineReceiptsSinceWorker_Factory(
      Provider<OnlinereceiptRepository> onlinereceiptRepositoryProvider,
      Provider<ReceiptPrintRepository> receiptPrintRepositoryProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<ProductorderRepository> productorderRepositoryProvider,
      Provider<OnlineReceiptAPIHelper> onlineReceiptAPIHelperProvider,
      Provider<UrlInterceptor> urlInterceptorProvider,
      Provider<OnlineReceiptAPIController> onlineReceiptAPIControllerProvider) {
    this.onlinereceiptRepositoryProvider = onlinereceiptRepositoryProvider;
    this.receiptPrintRepositoryProvider = receiptPrintRepositoryProvider;
    this.licenceRepositoryProvider = licenceRepositoryProvider;
    this.productorderRepositoryProvider = productorderRepositoryProvider;
    this.onlineReceiptAPIHelperProvider = onlineReceiptAPIHelperProvider;
    this.urlInterceptorProvider = urlInterceptorProvider;
    this.onlineReceiptAPIControllerProvider = onlineReceiptAPIControllerProvider;
  }

  public PostOnlineReceiptsSinceWorker get(Context context, WorkerParameters workerParams) {
    // Calling get on each provider here, and not in the constructor, means every new worker
    // receives its dependencies at the moment it is created.
    return newInstance(context, workerParams, onlinereceiptRepositoryProvider.get(), receiptPrintRepositoryProvider.get(), licenceRepositoryProvider.get(), productorderRepositoryProvider.get(), onlineReceiptAPIHelperProvider.get(), urlInterceptorProvider.get(), onlineReceiptAPIControllerProvider.get());
  }

  /**
   * Static entry point that stores the seven providers unchanged; the argument order must match
   * the constructor.
   */
  public static PostOnlineReceiptsSinceWorker_Factory create(
      Provider<OnlinereceiptRepository> onlinereceiptRepositoryProvider,
      Provider<ReceiptPrintRepository> receiptPrintRepositoryProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<ProductorderRepository> productorderRepositoryProvider,
      Provider<OnlineReceiptAPIHelper> onlineReceiptAPIHelperProvider,
      Provider<UrlInterceptor> urlInterceptorProvider,
      Provider<OnlineReceiptAPIController> onlineReceiptAPIControllerProvider) {
    return new PostOnlineReceiptsSinceWorker_Factory(onlinereceiptRepositoryProvider, receiptPrintRepositoryProvider, licenceRepositoryProvider, productorderRepositoryProvider, onlineReceiptAPIHelperProvider, urlInterceptorProvider, onlineReceiptAPIControllerProvider);
  }

  /**
   * Calls the worker constructor directly with ready values; every argument has a distinct type,
   * so passing them in the wrong order fails to compile.
   */
  public static PostOnlineReceiptsSinceWorker newInstance(Context context,
      WorkerParameters workerParams, OnlinereceiptRepository onlinereceiptRepository,
      ReceiptPrintRepository receiptPrintRepository, LicenceRepository licenceRepository,
      ProductorderRepository productorderRepository, OnlineReceiptAPIHelper onlineReceiptAPIHelper,
      UrlInterceptor urlInterceptor, OnlineReceiptAPIController onlineReceiptAPIController) {
    return new PostOnlineReceiptsSinceWorker(context, workerParams, onlinereceiptRepository, receiptPrintRepository, licenceRepository, productorderRepository, onlineReceiptAPIHelper, urlInterceptor, onlineReceiptAPIController);
  }
}
