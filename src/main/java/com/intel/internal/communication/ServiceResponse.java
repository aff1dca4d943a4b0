package com.intel.internal.communication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status, reason phrase and body of an HTTP response.
 */
public final class ServiceResponse {

    private final int responseCode;
    private final String reasonPhrase;
    private final String body;

    public ServiceResponse(int responseCode, String reasonPhrase, String body) {
        this.responseCode = responseCode;
        this.reasonPhrase = reasonPhrase;
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getBody() {
        return body;
    }

    /**
     * @return The body as a JSON object, or null if the body is not a JSON object
     */
    public JSONObject getJson() {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
