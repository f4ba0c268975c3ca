/*
 * Parsed by Gson from the tse/config answer. Because the "tse" key is left out when the cashdesk
 * has none, getTse then returns null.
 */
package com.tormetra.android.pos.wicloud.model;

/**
 * wicloud's TSE configuration for a cashdesk: its fiskaly TSS (null when it has none) and the
 * access to the fiskaly sign API.
 */
public class TSEConfig {

    private FiskalyTSE tse;

    private ServiceAuth serviceAuth;

    public FiskalyTSE getTse() {
        return tse;
    }

    public ServiceAuth getServiceAuth() {
        return serviceAuth;
    }
}
