/*
 * Builds and sends one HTTP request per call over HttpURLConnection. Headers, query parameters and
 * a body first collect in fields. executeResponse(int) then assembles the URL, opens the
 * connection, writes the body where the method allows it and reads the reply into a
 * ServiceResponse. The typed executeResponse builds on that call: it turns a status outside 2xx
 * into a RestException and a 2xx JSON object body into a new JsonSerializable instance.
 */
package com.intel.internal.communication;

import android.util.Log;

import com.intel.context.exception.RestException;
import com.intel.util.JsonSerializable;
import com.intel.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link IRestService} over {@link HttpURLConnection}.
 */
final class RestService implements IRestService {

    private static final String TAG = "RestService";
    /**
     * Indexed by method code, so slot 0 is unused and codes 1 to 4 map to GET, POST, PUT and
     * DELETE.
     */
    private static final String[] METHODS = { null, "GET", "POST", "PUT", "DELETE" };

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Kept as a list of name-value pairs rather than a map, so every repeated name is sent.
     */
    private final List<String[]> params = new ArrayList<String[]>();
    private String body;

    RestService(String url) {
        this.url = url;
    }

    @Override
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void addParam(String name, String value) {
        params.add(new String[] { name, value });
    }

    @Override
    public void setObject(String body) {
        this.body = body;
    }

    @Override
    public ServiceResponse executeResponse(int method) {
        // Rejects 0, negatives and anything past DELETE before a connection is opened.
        if (method < 1 || method >= METHODS.length) {
            throw new IllegalArgumentException("Unknown request method " + method);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
            connection.setRequestMethod(METHODS[method]);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The body is written only for POST and PUT; with GET or DELETE a body that was set is
            // ignored.
            if (body != null && (method == 2 || method == 3)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null; read
            // then yields an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ServiceResponse(code, connection.getResponseMessage(), read(in));
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + e.getMessage());
            // Network and I/O failures surface as a RestException with status 0, which no HTTP
            // reply carries.
            throw new RestException(0, e.getMessage());
        } finally {
            // Runs on success and on failure, so an opened connection is released after its reply
            // has been read or the request has failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public <T extends JsonSerializable> T executeResponse(int method, Class<T> type) {
        ServiceResponse response = executeResponse(method);
        // errorMessage always throws, so the lines below run only for statuses from 200 to 299.
        if (response.getResponseCode() < 200 || response.getResponseCode() > 299) {
            Utils.errorMessage(response);
        }
        JSONObject json = response.getJson();
        if (json == null) {
            Log.e(TAG, "Response is not a JSON object");
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; if creation fails, the failure is
            // logged and null returned.
            T result = type.newInstance();
            result.jsonToObject(json);
            return result;
        } catch (JSONException e) {
            Log.e(TAG, "Invalid response: " + e.getMessage());
        } catch (InstantiationException e) {
            Log.e(TAG, "Cannot create " + type.getName());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot create " + type.getName());
        }
        return null;
    }

    private String buildUrl() throws IOException {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (String[] param : params) {
            sb.append(separator).append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1], "UTF-8"));
            separator = '&';
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
