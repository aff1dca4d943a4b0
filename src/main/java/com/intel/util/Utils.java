package com.intel.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.intel.context.auth.IAuthInternal;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.exception.NotAuthenticatedException;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.ServiceResponse;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers shared by the REST clients and the providers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Checks that the user holds an access token.
     *
     * @param auth authorization state of the user
     * @throws ContextException (caused by a NotAuthenticatedException) if there is no token
     */
    public static void checkIfUserIsAuthorized(IAuthInternal auth) {
        if (auth == null || !auth.hasAccessToken()) {
            NotAuthenticatedException e = new NotAuthenticatedException();
            throw new ContextException(e.getMessage(), e);
        }
    }

    /**
     * Turns an unexpected REST response into an exception.
     *
     * @param response the response whose status was not the expected one
     * @throws RestException always, carrying the HTTP status code
     */
    public static void errorMessage(ServiceResponse response) {
        int code = response.getResponseCode();
        String reason = "HTTP " + code;
        JSONObject json = response.getJson();
        if (json != null) {
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                reason = error.optString("message", error.toString());
            } else {
                reason = json.optString("message", json.toString());
            }
        }
        throw new RestException(code, reason);
    }

    /**
     * Formats a value as an OData literal: strings are quoted, with inner quotes
     * doubled; other values are written as they print.
     */
    public static String formatODataValue(Object value) {
        if (value instanceof String) {
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        return String.valueOf(value);
    }

    /**
     * URL-encodes a form value as UTF-8; null gives an empty string.
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Checks that the application holds a permission.
     *
     * @param context application context
     * @param permission permission name
     * @throws ContextProviderException if the permission is not granted
     */
    public static void checkPermission(Context context, String permission)
            throws ContextProviderException {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new ContextProviderException("Permission " + permission + " is required.");
        }
    }
}
