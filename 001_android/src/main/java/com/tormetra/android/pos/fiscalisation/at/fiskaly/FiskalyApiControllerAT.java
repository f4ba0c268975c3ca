/*
 * A stateless type with an empty @Inject constructor, so Hilt can create one for DataManager.
 */
package com.tormetra.android.pos.fiscalisation.at.fiskaly;

import javax.inject.Inject;

/**
 * The fiskaly signing API for Austria; the till only hands it on.
 */
public class FiskalyApiControllerAT {

    @Inject
    public FiskalyApiControllerAT() {
    }
}
