/*
 * A Dagger Factory that builds WicashDataByLawHelper from a licence repository and a Wicash
 * preferences repository. Each repository is resolved from its provider on every get call. The
 * factory itself comes only from the static create method, because the constructor is private. get
 * delegates to newInstance, so building from providers and building from already-resolved
 * repositories go through the same constructor call.
 */
package com.tormetra.android.pos.law.wicash;

import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WicashDataByLawHelper_Factory implements Factory<WicashDataByLawHelper> {
    private final Provider<LicenceRepository> licenceRepositoryProvider;
    private final Provider<WicashPreferencesRepository> preferencesRepositoryProvider;


    private WicashDataByLawHelper_Factory(Provider<LicenceRepository> licenceRepositoryProvider,
                                          Provider<WicashPreferencesRepository> preferencesRepositoryProvider) {
        this.licenceRepositoryProvider = licenceRepositoryProvider;
        this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    }

    @Override
    public WicashDataByLawHelper get() {
        // Providers are resolved in constructor-argument order, licence first, then preferences,
        // and nothing is cached, so each get returns a newly constructed helper.
        return newInstance(licenceRepositoryProvider.get(), preferencesRepositoryProvider.get());
    }

    public static WicashDataByLawHelper_Factory create(Provider<LicenceRepository> licenceRepositoryProvider,
                                                       Provider<WicashPreferencesRepository> preferencesRepositoryProvider) {
        return new WicashDataByLawHelper_Factory(licenceRepositoryProvider, preferencesRepositoryProvider);
    }

    public static WicashDataByLawHelper newInstance(LicenceRepository licenceRepository, WicashPreferencesRepository preferencesRepository) {
        return new WicashDataByLawHelper(licenceRepository, preferencesRepository);
    }
}
