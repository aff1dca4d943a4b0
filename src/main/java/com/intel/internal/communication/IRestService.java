package com.intel.internal.communication;

import com.intel.util.JsonSerializable;

/**
 * One HTTP request to a REST resource. Method codes: 1 GET, 2 POST, 3 PUT, 4 DELETE.
 */
public interface IRestService {

    /**
     * Adds a request header; a header of the same name is replaced.
     */
    void addHeader(String name, String value);

    /**
     * Adds a query parameter; the same name may be given several times.
     */
    void addParam(String name, String value);

    /**
     * Sets the request body.
     */
    void setObject(String body);

    /**
     * Sends the request.
     * @param method Method code
     * @return The response, whatever its status
     * @throws com.intel.context.exception.RestException if the server cannot be reached
     */
    ServiceResponse executeResponse(int method);

    /**
     * Sends the request and reads a successful response into a new instance of the class.
     * @param method Method code
     * @param type Class of the result
     * @return The result, or null when the response body does not fit the class
     * @throws com.intel.context.exception.RestException on an error status
     */
    <T extends JsonSerializable> T executeResponse(int method, Class<T> type);
}
