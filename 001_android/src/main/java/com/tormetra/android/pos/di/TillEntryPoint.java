/*
 * Lets the login, which Hilt does not inject, fetch these objects from the singleton component
 * through an accessor for this entry point.
 */
package com.tormetra.android.pos.di;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.repository.CashdeskRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.util.PrefUtils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

/**
 * What the login, which is not built by Hilt, takes from the graph to set up the till's cashdesk.
 */
@EntryPoint
@InstallIn(SingletonComponent.class)
public interface TillEntryPoint {

    /**
     * The same singleton CashdeskRepository that AppModule provides to injected classes.
     */
    CashdeskRepository cashdeskRepository();

    BoothDao boothDao();

    WicashPreferencesRepository wicashPreferencesRepository();

    PrefUtils prefUtils();
}
