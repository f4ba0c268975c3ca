/*
 * Hands basket warnings to a single registered listener. Registering replaces any previous
 * listener, and a warning posted while none is registered is dropped, not queued.
 */
package com.tormetra.android.pos.helper;

import com.tormetra.android.pos.model.BasketWarning;

import javax.inject.Singleton;

@Singleton
public class PosWarningBus {
    private static PosWarningBus instance;

    public static synchronized PosWarningBus getInstance() {
        if (instance == null) {
            instance = new PosWarningBus();
        }
        return instance;
    }

    private WarningListener listener;

    public interface WarningListener {
        void onWarningTriggered(BasketWarning warning);
    }

    public synchronized void registerListener(WarningListener listener) {
        this.listener = listener;
    }

    public synchronized void unregisterListener() {
        this.listener = null;
    }

    /**
     * The listener runs synchronously on the posting thread while the bus lock is held.
     */
    public synchronized void postWarning(BasketWarning warning) {
        if (listener != null) {
            listener.onWarningTriggered(warning);
        }
    }
}
