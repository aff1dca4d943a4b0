package com.intel.internal.communication;

/**
 * Creates the REST services used to call the cloud.
 */
public interface IRestServiceFactory {

    /**
     * @param url Resource URL
     * @return A service bound to the URL
     */
    IRestService create(String url);

    /**
     * @param url Collection URL
     * @param id Identifier of a resource inside the collection
     * @return A service bound to {@code url/id}
     */
    IRestService create(String url, String id);
}
