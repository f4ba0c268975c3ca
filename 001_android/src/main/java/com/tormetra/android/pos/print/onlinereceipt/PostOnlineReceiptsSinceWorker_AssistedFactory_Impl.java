/*
 * Implements the assisted factory by passing each create call to a
 * PostOnlineReceiptsSinceWorker_Factory, which fills in the injected dependencies. The static
 * create and createFactoryProvider methods wrap one new instance in a provider that always returns
 * that same instance.
 */
package com.tormetra.android.pos.print.onlinereceipt;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class PostOnlineReceiptsSinceWorker_AssistedFactory_Impl implements PostOnlineReceiptsSinceWorker_AssistedFactory {
  private final PostOnlineReceiptsSinceWorker_Factory delegateFactory;

  PostOnlineReceiptsSinceWorker_AssistedFactory_Impl(
      PostOnlineReceiptsSinceWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PostOnlineReceiptsSinceWorker create(Context context, WorkerParameters parameters) {
    // Every call builds a new worker, and the delegate fetches its dependencies from their
    // providers again each time.
    return delegateFactory.get(context, parameters);
  }

  public static Provider<PostOnlineReceiptsSinceWorker_AssistedFactory> create(
      PostOnlineReceiptsSinceWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PostOnlineReceiptsSinceWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same result as create, but typed as dagger.internal.Provider.
   */
  public static dagger.internal.Provider<PostOnlineReceiptsSinceWorker_AssistedFactory> createFactoryProvider(
      PostOnlineReceiptsSinceWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PostOnlineReceiptsSinceWorker_AssistedFactory_Impl(delegateFactory));
  }
}
