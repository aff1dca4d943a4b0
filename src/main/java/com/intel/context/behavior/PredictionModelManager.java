/*
 * Keeps one prediction model in memory and in the app's ItemStorage. setPredictionModel parses a
 * server response's "predictions" array into a PredictionModel, caches it and stores it.
 * existsLocally queries storage for one PREDICTION item and, if that item has entries, rebuilds a
 * fresh PredictionModel from it by serializing the entries with Gson and parsing them again.
 * getPredictionModel returns null until one of these two calls has succeeded.
 */
package com.intel.context.behavior;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.strategy.storage.ItemQuery;
import com.intel.context.strategy.storage.ItemStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionModelManager {
    private IPredictionOptions options;
    private String tag;
    private ItemStorage itemDatabase;
    private PredictionModel model;

    public PredictionModelManager(Context context, IPredictionOptions opt) {
        this.tag = getClass().getName();
        this.options = opt;
        this.itemDatabase = new ItemStorage(context);
    }

    public IPredictionOptions getPredictionModelOptions() {
        return this.options;
    }

    public PredictionModel getPredictionModel() {
        return this.model;
    }

    public void setPredictionModel(final JSONObject predictionModelJson)
            throws ContextException {
        // Expects a response shaped like {"predictions":[...]}; a missing key or an element that
        // is not an object raises JSONException, which is reported as a build error.
        String responseSubstring = "predictions";
        JSONArray predictionJsonArray = new JSONArray();

        try {
            JSONArray predictionsArray = predictionModelJson.getJSONArray(responseSubstring);
            for (int i = 0; i < predictionsArray.length(); i++) {
                predictionJsonArray.put(predictionsArray.getJSONObject(i));
            }
            // A ContextException from PredictionModel is also caught here, so parse and storage
            // failures both come out with the "saving" message, while a malformed response gets
            // the "building" message.
            try {
                // The model is assigned before it is stored, so if storing fails, the in-memory
                // model has already been replaced even though an exception is thrown.
                this.model = new PredictionModel(predictionJsonArray);
                List<Item> predictionModel = new ArrayList<>();
                predictionModel.add(this.model);
                itemDatabase.storeItems(predictionModel, true);
            } catch (Exception e) {
                Log.e(tag, "Unknown exception occurred.");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                        + ": Unknown exception occurred while saving Prediction model.");
            }
        } catch (JSONException e) {
            Log.e(tag, "JSON exception occurred while coping JSON onject.");
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                    + ": JSON exception occurred building Prediction model.");
        }
    }

    public boolean existsLocally() throws ContextException {
        ItemQuery itemQuery = new ItemQuery();
        ArrayList<ContextType> contextTypes = new ArrayList<>();
        contextTypes.add(ContextType.PREDICTION);
        itemQuery.setContextTypes(contextTypes);
        // Only one item is fetched, so only that item decides the result.
        itemQuery.setLimit(1);
        try {
            List<Item> items = this.itemDatabase.getItems(itemQuery);
            if (!items.isEmpty()) {
                // Assumes each PREDICTION item is a PredictionModel; otherwise the
                // ClassCastException is caught below and reported as a query failure.
                PredictionModel localPredictionModel = (PredictionModel) items.get(0);
                ArrayList<PredictionModel.PredictionModelEntry> predictionModelEntries = localPredictionModel
                        .getPredictionModelArray();
                // A stored model with no entries counts as absent, so the caller falls back to the
                // network.
                if ((predictionModelEntries == null) || predictionModelEntries.isEmpty()) {
                    return false;
                }
                // The Gson round trip works because the entry field names match the keys the
                // PredictionModel constructor reads, such as conditions.hourOfDay and
                // prediction.value.perform.
                String localPredictionModelJson =
                        new Gson().toJson(predictionModelEntries);
                JSONArray localPredictionModelJsonArray = new JSONArray(localPredictionModelJson);
                this.model = new PredictionModel(localPredictionModelJsonArray);
                return true;
            }
        } catch (Exception e) {
            Log.e(tag, "Unknown exception occurred while querying local DB.");
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                    + ": Unknown exception occurred while querying local DB");
        }
        return false;
    }
}
