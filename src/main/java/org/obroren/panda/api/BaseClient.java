/*
 * Gives the REST clients a Retrofit converter backed by Gson; each call builds a new Gson with
 * default settings.
 */
package org.obroren.panda.api;

import com.google.gson.Gson;

import retrofit.converter.GsonConverter;

/**
 * Shared parts of the REST clients.
 */
public class BaseClient {

    /**
     * @return the converter that turns JSON responses into objects
     */
    protected GsonConverter getGSON() {
        return new GsonConverter(new Gson());
    }
}
