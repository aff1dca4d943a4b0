/*
 * Creates HTTP-backed services. The two-argument form joins with a slash, so items and 42 give
 * items/42.
 */
package com.intel.internal.communication;

/**
 * Default factory, creating services that talk HTTP.
 */
public final class RestServiceFactory implements IRestServiceFactory {

    @Override
    public IRestService create(String url) {
        return new RestService(url);
    }

    @Override
    public IRestService create(String url, String id) {
        return new RestService(url + "/" + id);
    }
}
