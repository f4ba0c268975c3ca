package com.tormetra.android.pos;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;

import com.tormetra.android.wiegen.connect.R;

import dagger.hilt.android.HiltAndroidApp;
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore;

import javax.inject.Inject;

/**
 * The app: sets up the KMP core, starts the Hilt graph and hands WorkManager the Hilt worker
 * factory.
 */
@HiltAndroidApp(Application.class)
public class WiposApplication extends Hilt_WiposApplication implements Configuration.Provider {

    @Inject
    HiltWorkerFactory workerFactory;

    @Override
    public void onCreate() {
        // Before super.onCreate, which injects: the injected repositories read the licence manager.
        WiKMPUiCore.INSTANCE.init(this, getString(R.string.license_server_url));
        super.onCreate();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }
}
