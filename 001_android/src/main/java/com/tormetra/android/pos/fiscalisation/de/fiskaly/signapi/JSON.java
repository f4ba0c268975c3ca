/*
 * Supplies a Gson built with the builder's defaults; the controller's Retrofit converter uses it
 * for every request and answer body.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson the fiskaly sign API's JSON is read and written with (field names as the models'
 * SerializedName give them, nulls left out).
 */
public class JSON {

    private final Gson gson = new GsonBuilder().create();

    public Gson getGson() {
        return gson;
    }
}
