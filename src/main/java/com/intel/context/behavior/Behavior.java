/*
 * Fetches behavior predictions from a cloud REST service for an Android context. The two
 * prediction-model methods store the listener and a PredictionModelManager in fields, then either
 * answer from the locally stored model or start a background PredictionModelRestAdapter. That
 * adapter later calls back onPredictionModelReceived or onPredictionModelError, which rely on
 * those fields. Each new call overwrites the fields, so a pending request reports to the most
 * recent listener. The next-destination and point-of-interest queries run synchronously and need
 * latitude, longitude and time to be set first, through the constructor or the setters.
 */
package com.intel.context.behavior;

import android.content.Context;

import com.intel.common.Settings;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Behavior {
    private Context context;
    private IRestServiceFactory restServiceFactory;
    /**
     * Set by each call to createPredictionModel or getPredictionModels, so the callback methods
     * may only run after one of them.
     */
    private IPredictionListener predictionListener;
    /**
     * Rebuilt from the options on each model request so that the callback stores the received
     * model against the same options.
     */
    private PredictionModelManager predictionModelManager;
    /**
     * Latitude, longitude and time must all be non-null before either synchronous query, or it
     * throws ContextException before any request is built.
     */
    private Double latitude;
    private Double longitude;
    private String time;
    private String tag = getClass().getName();

    public Behavior(final Context context) {
        this.context = context;
        restServiceFactory = new RestServiceFactory();
    }

    public Behavior(final Context context, final Double latitude,
            final Double longitude, final String time) {
        this.context = context;
        restServiceFactory = new RestServiceFactory();
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(final String time) {
        this.time = time;
    }

    public final void createPredictionModel(final IPredictionOptions options, IPredictionListener
            listener) {
        // The manager and listener are assigned before the request starts because the adapter's
        // callback reads both fields.
        predictionModelManager = new PredictionModelManager(context, options);
        predictionListener = listener;
        // request method 2: POST
        PredictionModelRestAdapter predictionModelRestAdapter = new PredictionModelRestAdapter(
                2, restServiceFactory, context, this);
        // Body parameters must be set before execute, since the background task reads them when
        // building the POST body.
        predictionModelRestAdapter.setBodyParams(options);
        // Returns at once; the result arrives later through onPredictionModelReceived or
        // onPredictionModelError, via the adapter's onPostExecute on the main thread.
        predictionModelRestAdapter.execute();
    }

    public final void getPredictionModels(final IPredictionOptions options, IPredictionListener
            listener) {
        predictionModelManager = new PredictionModelManager(context, options);
        predictionListener = listener;

        try {
            // When a model is stored locally, the listener is called synchronously inside this
            // call and no network request is made.
            if (predictionModelManager.existsLocally()) {
                listener.onPredictionModelReceived(predictionModelManager.getPredictionModel());
            } else {
                // request method 1: GET
                PredictionModelRestAdapter predictionModelRestAdapter = new
                        PredictionModelRestAdapter(1,
                        restServiceFactory, context, this);
                predictionModelRestAdapter.execute();
            }
        } catch (ContextException e) {
            predictionListener.onPredictionModelError(new ContextError("Could not receive " +
                    "Prediction model", ErrorCode.BEHAVIOR_API_ERROR));
        } catch (Exception e) {
            predictionListener.onPredictionModelError(new ContextError("Internal SDK error",
                    ErrorCode.CONTEXT_SENSING_ERROR));
        }
    }

    /**
     * Receives the "data" object of the REST response, hands it to the manager, then reads the
     * model back, so the listener gets the manager's version rather than the raw JSON.
     */
    public final void onPredictionModelReceived(JSONObject predictionModelJson) {
        try {
            predictionModelManager.setPredictionModel(predictionModelJson);
            predictionListener.onPredictionModelReceived(predictionModelManager.getPredictionModel());
        } catch (ContextException e) {
            predictionListener.onPredictionModelError(new ContextError("Could not receive Prediction model",
                    ErrorCode.BEHAVIOR_API_ERROR));
        }
    }

    /**
     * Called by the REST adapter after a failed request, with the listener of the latest call.
     */
    public final void onPredictionModelError(ContextError error) {
        predictionListener.onPredictionModelError(error);
    }

    public final List<NextDestination> getPossibleNextDestinations() throws ContextException {
        List<NextDestination> possibleNextDestinations = new ArrayList<NextDestination>();

        if ((this.latitude == null) || (this.longitude == null) || (this.time == null)) {
            throw new ContextException("Invalid parameter. 'latitude', "
                    + "'longitude' and time are required fields.");
        }

        IRestService restService = this.restServiceFactory.create(Settings.getNextDestinationsUrl());
        restService.addHeader("authorization", "");
        restService.addParam("lat", this.latitude.toString());
        restService.addParam("lon", this.longitude.toString());
        restService.addParam("timestamp", this.time);

        ServiceResponse serviceResponse = null;
        try {
            // Runs on the calling thread and blocks until the response is back; 1 selects GET, as
            // in the adapter.
            serviceResponse = restService.executeResponse(1);
            // On a non-200 code the response goes to Utils.errorMessage and the method still
            // returns the list, which is then empty.
            if (serviceResponse.getResponseCode() == 200) {
                // Each item needs "poi-type", "weight", "distance-factor" and a "centroid" with
                // "lat" and "lon". A missing key throws a JSONException, so one malformed item
                // fails the whole call instead of giving a partial list.
                JSONArray jsonItems = serviceResponse.getJson().getJSONArray("items");
                for (int i = 0; i < jsonItems.length(); i++) {
                    NextDestination nextDest = new NextDestination();
                    nextDest.setPoiType(jsonItems.getJSONObject(i).getString("poi-type"));
                    nextDest.setWeight(jsonItems.getJSONObject(i).getDouble("weight"));
                    nextDest.setDistanceFactor(jsonItems.getJSONObject(i).getDouble("distance-factor"));
                    JSONObject cen = jsonItems.getJSONObject(i).getJSONObject("centroid");
                    nextDest.setLon(cen.getDouble("lon"));
                    nextDest.setLat(cen.getDouble("lat"));
                    possibleNextDestinations.add(nextDest);
                }
            } else {
                Utils.errorMessage(serviceResponse);
            }
            return possibleNextDestinations;
        } catch (RestException e) {
            throw new ContextException(e);
        } catch (Exception e) {
            throw new ContextException("Error trying to get the list of possible next destinations.", e);
        }
    }

    /**
     * Follows the same validation, request and error handling as getPossibleNextDestinations,
     * against the POI weights URL.
     */
    public final List<PointOfInterest> getPointOfInterestWeights() throws ContextException {
        List<PointOfInterest> pois = new ArrayList<PointOfInterest>();

        if ((this.latitude == null) || (this.longitude == null) || (this.time == null)) {
            throw new ContextException("Invalid parameter. 'latitude', "
                    + "'longitude' and time are required fields.");
        }

        IRestService restService = this.restServiceFactory.create(Settings.getPoiWeightsUrl());
        restService.addHeader("authorization", "");
        restService.addParam("lat", this.latitude.toString());
        restService.addParam("lon", this.longitude.toString());
        restService.addParam("timestamp", this.time);

        ServiceResponse serviceResponse = null;
        try {
            serviceResponse = restService.executeResponse(1);
            if (serviceResponse.getResponseCode() == 200) {
                JSONArray jsonItems = serviceResponse.getJson().getJSONArray("items");
                for (int i = 0; i < jsonItems.length(); i++) {
                    PointOfInterest poi = new PointOfInterest();
                    poi.setWeight(jsonItems.getJSONObject(i).getDouble("weight"));
                    // Each item must carry an "attributes" object with "cuisine" and "price" next
                    // to its top-level "weight". Otherwise parsing throws and the call ends in
                    // ContextException.
                    JSONObject attributes = jsonItems.getJSONObject(i).getJSONObject("attributes");
                    poi.setCuisine(attributes.getString("cuisine"));
                    poi.setPrice(attributes.getDouble("price"));
                    pois.add(poi);
                }
            } else {
                Utils.errorMessage(serviceResponse);
            }
            return pois;
        } catch (RestException e) {
            throw new ContextException(e);
        } catch (Exception e) {
            throw new ContextException("Error trying to get point of interest weights.", e);
        }
    }
}
