/*
 * Creates PostOnlineReceiptsSinceWorker from just a context and worker parameters, with injection
 * supplying the other dependencies.
 */
package com.tormetra.android.pos.print.onlinereceipt;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface PostOnlineReceiptsSinceWorker_AssistedFactory extends
		WorkerAssistedFactory<PostOnlineReceiptsSinceWorker> {
}
