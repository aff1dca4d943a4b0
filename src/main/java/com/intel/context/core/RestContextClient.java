/*
 * Sends and fetches context states and historical states through the server's REST API, encoding
 * them as JSON. Each request follows the same sequence: check the user's authorization through
 * Utils, create an IRestService from the factory with a URL from Settings, add an Authorization
 * header from the current access token, execute it, and compare the response code with the one
 * expected (204, 200 or 201). Any other code is passed to Utils.errorMessage. RestException is
 * passed up unchanged, while most other failures are wrapped in ContextException. Converting items
 * to and from JSON is left to ItemHelper.
 */
package com.intel.context.core;

import android.content.Context;

import com.intel.aware.awareservice.client.AwareServiceLocator;
import com.intel.common.AwareClientProvider;
import com.intel.common.Settings;
import com.intel.context.action.executor.HistoricalRequest;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the corresponding required access to the server ReST API
 * in order to get and set Context states.
 */
public final class RestContextClient {
    /**
     * http related stuff, factory for instantiation and utils for getting the
     * Aware deviceId
     */
    private IRestServiceFactory restFactory;

    /**
     * used for getting the getAwareDeviceId
     */
    private AwareClientProvider deviceIdProvider;

    /** access and refresh codes */
    private IAuthInternal authInternal;

    /**
     * @param authInternal
     */
    public RestContextClient(final IAuthInternal authInternal) {
        // Each client gets its own factory and device id provider; authInternal is read again on
        // every request through addAuthorization, so the token in use is the one current at call
        // time.
        this.restFactory = new RestServiceFactory();
        this.deviceIdProvider = new AwareClientProvider();
        this.authInternal = authInternal;
    }

    /**
     * Sends the given context states to the server
     * @param items List of context states
     * @param context Application Context
     * @throws com.intel.context.exception.ContextException
     */
    public final void setContextStates(final List<Item> items, final Context context) {

        // Validation runs before any network work; a null or empty list is rejected.
        if (items == null || items.size() == 0) {
            throw new ContextException("A list with at least one context state item is required");
        }
        // Each item needs a context type and a non-empty state value from ItemHelper; because all
        // items are checked first, one bad item anywhere in the list means nothing is sent.
        for (Item item : items) {
            String value = ItemHelper.getStateValue(item);
            if (item.getContextType() == null || value == null || value.equals("")) {
                throw new ContextException("Type and Value are required");
            }
        }
        // The authorization check comes only after the input has passed validation.
        Utils.checkIfUserIsAuthorized(this.authInternal);
        try {
            // Create the rest service
            IRestService rest = this.restFactory.create(Settings.getContextStatesUrl());

            // Add headers
            this.addAuthorization(rest);
            rest.addHeader("Content-Type", "application/json");
            // The device id is looked up on every call; if it fails, the ContextException thrown
            // is rethrown unchanged by the first catch below.
            String deviceId = getDeviceId(context);

            JSONArray jsonBody = new JSONArray();
            for (Item e : items) {
                JSONObject obj = new JSONObject(ItemHelper.serialize(e));
                jsonBody.put(obj);
            }

            // Builds the body {"states":[...], "owner":{"device":{"runtime":deviceId}}}.
            JSONObject runtimeObj = new JSONObject();
            runtimeObj.put("runtime", deviceId);

            JSONObject ownerObj = new JSONObject();
            ownerObj.put("device", runtimeObj);

            JSONObject result = new JSONObject();
            result.put("states", jsonBody);
            result.put("owner", ownerObj);
            // Set object to Response
            rest.setObject(result.toString());

            // Generate Response
            ServiceResponse response = rest.executeResponse(3);

            // Only 204 counts as success; any other code is handed to Utils.errorMessage.
            if (response.getResponseCode() != 204) {
                Utils.errorMessage(response);
            }
        } catch (ContextException e) {
            throw e;
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new ContextException("Error trying to set context states.", e);
        }
    }

    /**
     * Any failure of the locator becomes a ContextException carrying only the cause's message, not
     * the cause itself.
     */
    private String getDeviceId(Context context) throws ContextException {
        AwareServiceLocator awareClient = this.deviceIdProvider.getClient(context);
        try {
            return awareClient.getDeviceId();
        } catch (Exception e) {
            throw new ContextException("Device ID could not be obtained because of " + e.getMessage());
        }
    }
    /**
     * Fetch the Context states according to the different parameters
     * @param types context types
     * @param devices devices to use
     * @param activities 
     * @return collection of items retrieved
     */
    public final List<Item> getContextStates(final List<String> types, final List<String> devices, final List<String> activities) {
        // If the server answers with a code other than 200 and Utils.errorMessage returns without
        // throwing, this list is returned empty.
        List<Item> result = new ArrayList<Item>();

        Utils.checkIfUserIsAuthorized(this.authInternal);

        try {
            // Create the rest service
            IRestService rest = this.restFactory.create(Settings.getContextStatesUrl());

            // Add query filter parameters
            this.addAuthorization(rest);

            // Types are added only when the list is non-empty, but devices and activities whenever
            // they are non-null, so an empty devices list still sends "devices":[]. For example,
            // types empty and devices ["a"] gives $filter={"devices":["a"]}.
            JSONObject filter = new JSONObject();

            if (types != null && types.size() > 0) {
                JSONArray typeArray = new JSONArray();
                for (String t : types) {
                    typeArray.put(t);
                }
                filter.put("types", typeArray);
            }

            if (devices != null) {
                JSONArray deviceArray = new JSONArray();
                for (String device : devices) {
                    deviceArray.put(device);
                }
                filter.put("devices", deviceArray);
            }

            if (activities != null) {
                JSONArray activityArray = new JSONArray();
                for (String activity : activities) {
                    activityArray.put(activity);
                }
                filter.put("activities", activityArray);
            }

            // When nothing was added, the $filter parameter is left off entirely.
            if (filter.length() > 0) {
                rest.addParam("$filter", filter.toString());
            }

            // Generate Response
            ServiceResponse response = rest.executeResponse(1);

            if (response.getResponseCode() != 200) {

                Utils.errorMessage(response);

            } else {
                // Items are read from data.items in the response, and each element is turned back
                // into a string for ItemHelper.deSerialize.
                JSONArray items = response.getJson().getJSONObject("data").getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    result.add(ItemHelper.deSerialize(items.getJSONObject(i).toString()));
                }
            }

        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            // Unlike setContextStates, a ContextException thrown inside this try is wrapped in a
            // new ContextException; the authorization check sits outside it and propagates as is.
            throw new ContextException("Error trying to get context states.", e);
        }

        return result;
    }

    /**
     * Save Historical Context states
     * @param items items to save
     * @throws ContextException
     */
    public final void setHistoricalStates(final List<Item> items) {

        // An empty list sends nothing and returns quietly; a null list throws NullPointerException
        // here.
        if (!items.isEmpty()) {
            JSONObject result = new JSONObject();

            try {

                // Builds the body {"data":{"items":[...]}} from ItemHelper.toHistorical for each
                // item.
                JSONObject data = new JSONObject();
                JSONArray jsonArrayItems = new JSONArray();

                for (Item e : items) {
                    JSONObject obj = new JSONObject(ItemHelper.toHistorical(e));
                    jsonArrayItems.put(obj);
                }

                data.put("items", jsonArrayItems);
                result.put("data", data);
            } catch (JSONException e) {
                // A JSON failure while building the body becomes an IllegalArgumentException,
                // raised before any authorization check or request.
                throw new IllegalArgumentException("Invalid Item: " + e.getMessage());
            }

            // Authorization is checked only after the body has been built successfully.
            Utils.checkIfUserIsAuthorized(this.authInternal);
            IRestService rest = this.restFactory.create(Settings.getHistoricalUrl());

            // Add query filter parameters
            this.addAuthorization(rest);
            rest.addHeader("Content-Type", "application/json");

            try {

                // Set jsonBody to Response
                rest.setObject(result.toString());

                // Generate Response
                ServiceResponse response = rest
                        .executeResponse(2);
                // Only 201 counts as success here.
                if (response.getResponseCode() != 201) {

                    Utils.errorMessage(response);
                }

            } catch (RestException e) {
                throw e;
            } catch (Exception e) {
                throw new ContextException("Error trying to set Historical context states.", e);
            }
        }
    }

    /**
     * Access to the historical DB
     * @param owner
     * @param request
     * @return the data matching the given parameters (context states)
     * @throws ContextException
     */
    public final Page getHistoricalPage(final Context owner, final HistoricalRequest request) throws ContextException {

        // Checked before any request is built, in both branches.
        Utils.checkIfUserIsAuthorized(this.authInternal);
        IRestService rest;
        // A page id is used as the whole request URL, so all query options are skipped for it;
        // result.setOptions below still records the request's options.
        if (request.getPageId() != null) {
            rest = this.restFactory.create(request.getPageId());
        } else {
            rest = this.restFactory.create(Settings.getHistoricalUrl());
            QueryOption options = request.getQueryOption();

            if (options != null) {
                // Ids and context types become one repeated parameter per element; every other
                // option is added once as a single value.
                if (options.getIds() != null) {
                    for (String id : options.getIds()) {
                        rest.addParam("ids", id);
                    }
                }
                if (options.getContextTypes() != null) {
                    for (ContextType type : options.getContextTypes()) {
                        rest.addParam("contextType", type.getIdentifier());
                    }
                }
                if (options.getOwners() != null) {
                    rest.addParam("owners", options.getOwners());
                }
                if (options.getProviders() != null) {
                    rest.addParam("providers", options.getProviders());
                }
                if (options.getClientCreatedTimeBefore() != null) {

                    rest.addParam("clientCreatedTimeBefore", options.getClientCreatedTimeBefore());

                }
                if (options.getClientCreatedTimeAfter() != null) {

                    rest.addParam("clientCreatedTimeAfter", options.getClientCreatedTimeAfter());

                }
                if (options.getServerCreatedTimeBefore() != null) {

                    rest.addParam("serverCreatedTimeBefore", options.getServerCreatedTimeBefore());

                }
                if (options.getServerCreatedTimeAfter() != null) {

                    rest.addParam("serverCreatedTimeAfter", options.getServerCreatedTimeAfter());

                }
                if (options.getServerModifiedTimeBefore() != null) {

                    rest.addParam("serverModifiedTimeBefore", options.getServerModifiedTimeBefore());

                }
                if (options.getServerModifiedTimeAfter() != null) {

                    rest.addParam("serverModifiedTimeAfter", options.getServerModifiedTimeAfter());

                }
                if (options.getFilter() != null) {

                    // The filter is sent in the string form produced by toMongoDBString.
                    rest.addParam("$filter", options.getFilter().toMongoDBString());

                }
                if (options.getFields() != null) {

                    rest.addParam("$fields", options.getFields());

                }
                if (options.getLimit() != null) {

                    // Limit and offset are turned into text with String.valueOf; for example, a
                    // limit of 50 is sent as "50".
                    rest.addParam("$limit", String.valueOf(options.getLimit()));

                }
                if (options.getOffset() != null) {

                    rest.addParam("$offset", String.valueOf(options.getOffset()));

                }
                if (options.getOrderby() != null) {

                    rest.addParam("$orderby", options.getOrderby());

                }
            }
        }
        // The Authorization header is added in both branches, after all query parameters.
        this.addAuthorization(rest);


        Page result;
        try {
            // The response body is mapped straight into a Page, which then has the request's
            // options and the owner context attached before it is returned.
            result = rest.executeResponse(1,
                    Page.class);
            result.setOptions(request.getQueryOption());
            result.setContext(owner);
        } catch (RestException e) {
            // REST failures are rethrown unchanged, as in the other methods, so that the caller
            // can answer a 401 with a token refresh.
            throw e;
        }

        return result;
    }

    /**
     * The header value is the token type, a space, then the token; for example, type "Bearer" and
     * token "abc" give "Bearer abc".
     */
    private void addAuthorization(final IRestService rest) {
        rest.addHeader("Authorization", this.authInternal.getAccessToken().getTokenType() + " "
                + this.authInternal.getAccessToken().getToken());
    }
}
