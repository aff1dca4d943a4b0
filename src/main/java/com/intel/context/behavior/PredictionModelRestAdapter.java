package com.intel.context.behavior;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.common.Settings;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.rest.AuthorizationException;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Gets or creates a prediction model through the cloud REST API in the background and hands
 * the result to the Behavior instance.
 */
public class PredictionModelRestAdapter extends AsyncTask {
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask makes results of
     * doInBackground visible there.
     */
    private JSONObject responseData;
    private String tag;
    private AuthInternal auth;
    private int requestMethod = 1;
    private IRestServiceFactory restServiceFactory;
    private HashMap<String, Object> bodyParams;
    private Behavior behavior;

    @Override
    protected Object doInBackground(final Object[] params) {
        return this.executeRequest();
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The result is the error text, or null on success.
        String res = (String) result;
        super.onPostExecute(res);

        // null means responseData holds the "data" object of the response.
        if (res == null) {
            behavior.onPredictionModelReceived(this.responseData);
        } else {
            ContextError error = new ContextError(res, ErrorCode.CLOUD_SERVICE_ERROR);
            behavior.onPredictionModelError(error);
        }
    }

    /**
     * Constructor.
     *
     * @param method   request method: 1 for GET, 2 for POST.
     * @param factory  HTTP request service factory.
     * @param context  Android application context.
     * @param behavi   Behavior instance notified of the received model.
     */
    public PredictionModelRestAdapter(final int method, final IRestServiceFactory factory,
            final Context context, final Behavior behavi) {
        tag = PredictionModelRestAdapter.class.getName();
        this.restServiceFactory = factory;
        this.auth = AuthInternal.getInstance(context);
        this.bodyParams = new HashMap<>();
        this.behavior = behavi;
        this.requestMethod = method;
    }

    /**
     * Use it to add parameters that are part of the body.
     * Params must be set between the creation of the RestAdapter object and execution.
     *
     * @param options prediction options.
     */
    public void setBodyParams(final IPredictionOptions options) {
        // Stores the type under "type" and the parameter map under "value". The map is read later
        // on the worker thread.
        this.bodyParams.put("type", options.getPredictionContextType());
        this.bodyParams.put("value", options.getPredictionParameters());
    }

    /**
     * Executes the prediction model request.
     *
     * @return error message or null, if request executed successfully.
     */
    private String executeRequest() {
        try {
            HashMap<String, Object> body = this.bodyParams;

            String target = Settings.getPredictionModelUrl();

            IRestService restService = this.restServiceFactory.create(target);

            // Checked before sending. Without a token no request is made, and the generic catch
            // returns the error text.
            if (!this.auth.hasAccessToken()) {
                Log.e(tag, "Auth error");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": NOt authorized");
            }
            // The header value is "<tokenType> <token>", e.g. "Bearer " followed by the token.
            restService.addHeader("Authorization", this.auth.getAccessToken().getTokenType()
                    + " "
                    + this.auth.getAccessToken().getToken());

            ServiceResponse serviceResponse;
            JSONObject jsonResponse;
            // 1 is GET and 2 is POST, and any other value fails without a request. Only 200 counts
            // as success.
            if (this.requestMethod == 1) {
                serviceResponse = restService.executeResponse(1);

                if (serviceResponse.getResponseCode() != 200) {
                    Utils.errorMessage(serviceResponse);
                    throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + "REST Error");
                }
                jsonResponse = serviceResponse.getJson();
            } else if (this.requestMethod == 2) {
                // send the body parameters as JSON
                Gson gson = new Gson();

                // Gson turns the body into e.g. {"type":"...","value":{"activity_type":"..."}},
                // and the Content-Type header marks it as JSON.
                restService.setObject(gson.toJson(body));

                restService.addHeader("Content-Type", "application/json");

                serviceResponse = restService.executeResponse(2);

                if (serviceResponse.getResponseCode() != 200) {
                    Utils.errorMessage(serviceResponse);
                    Log.e(tag, "REST error");
                    throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + "REST Error");
                }
                jsonResponse = serviceResponse.getJson();
            } else {
                Log.e(tag, "REST error");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + "Unsupported REST method.");
            }

            // The response must contain a "data" object. Otherwise the JSONException becomes the
            // returned error text.
            this.responseData = jsonResponse.getJSONObject("data");

        } catch (AuthorizationException e) {
            Log.e(tag, "Invalid response from Context Service");
            return "Invalid response from Context Service";
        } catch (Exception e) {
            Log.e(tag, "REST error");
            return "Rest error occurred when calling prediction cloud api: " + e.getMessage();
        }
        // null tells onPostExecute that the request succeeded.
        return null;
    }
}
