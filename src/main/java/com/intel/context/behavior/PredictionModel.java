/*
 * Turns a JSON array of prediction entries into typed objects and stores them as a PREDICTION
 * context item. The constructor walks the array and, for each object, builds an Owner, Conditions
 * and Prediction from its "owner", "conditions" and "prediction" members, then wraps them in a
 * PredictionModelEntry. A missing key or wrong type anywhere aborts the whole model with a
 * ContextException. The nested classes are inner classes, so each needs an enclosing
 * PredictionModel and uses its log tag. Their field names match the keys the constructors read, so
 * Gson output of the entries can be parsed back, which PredictionModelManager does when it
 * rebuilds a stored model.
 */
package com.intel.context.behavior;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionModel extends Item {
    private ArrayList<PredictionModelEntry> entries;
    /**
     * Package-private, and read by the inner classes when they log a parse error.
     */
    String tag = getClass().getName();

    /**
     * Entries keep the array's order; an array of two well-formed objects gives two entries, and
     * an empty array gives an empty list.
     */
    public PredictionModel(JSONArray predictionModelArray) throws ContextException {
        this.entries = new ArrayList<>();
        try {
            for (int i = 0; i < predictionModelArray.length(); i++) {
                JSONObject entry = predictionModelArray.getJSONObject(i);
                // Every entry needs an owner, its conditions and its prediction.
                Owner owner = new Owner(entry);
                Conditions confitions = new Conditions(entry);
                Prediction predictions = new Prediction(entry);
                this.entries.add(new PredictionModelEntry(owner, confitions, predictions));
            }
        } catch (JSONException e) {
            Log.e(tag, "JSON exception occurred while analyzing JSON object.");
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                    + ": JSON exception occurred while parsing Prediction model.");
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this model.
     */
    public ArrayList<PredictionModelEntry> getPredictionModelArray() {
        return this.entries;
    }

    /**
     * Tags the item so that storage queries for ContextType.PREDICTION find it.
     */
    @Override public String getContextType() {
        return ContextType.PREDICTION.getIdentifier();
    }

    public class PredictionModelEntry {
        private Owner owner;
        private Conditions conditions;
        private Prediction prediction;

        public PredictionModelEntry(Owner owner, Conditions conditions, Prediction prediction) {
            this.owner = owner;
            this.conditions = conditions;
            this.prediction = prediction;
        }

        public Conditions getModelEntryConditions() {
            return this.conditions;
        }

        public Prediction getModelEntryPrediction() {
            return this.prediction;
        }
    }

    public class Conditions {
        @SerializedName("hourOfDay") private String hourOfDay;
        @SerializedName("partOfWeek") private String partOfWeek;
        @SerializedName("place") private String place;
        @SerializedName("weatherCondition") private String weatherCondition;

        /**
         * All four keys must be present under "conditions", or the whole entry fails.
         */
        public Conditions(JSONObject entry) throws ContextException {
            try {
                JSONObject conditions = entry.getJSONObject("conditions");
                this.setConditions(conditions.getString("hourOfDay"),
                        conditions.getString("partOfWeek"), conditions.getString("place"),
                        conditions.getString("weatherCondition"));
            } catch (JSONException e) {
                Log.e(tag, "JSON exception occurred while analyzing JSON object.");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                        + ": JSON exception occurred while parsing Prediction model.");
            }
        }

        public void setConditions(String hourOfDay,
                String partOfWeek, String place,
                String weatherCondition) {
            this.hourOfDay = hourOfDay;
            this.partOfWeek = partOfWeek;
            this.place = place;
            this.weatherCondition = weatherCondition;
        }

        public String getHourOfDay() {
            return this.hourOfDay;
        }

        public String getPartOfWeek() {
            return this.partOfWeek;
        }

        public String getPlace() {
            return this.place;
        }

        public String getWeatherCondition() {
            return this.weatherCondition;
        }
    }

    public class Owner {
        @SerializedName("user_id") private String user_id;

        /**
         * Reads owner.user_id; if either the owner object or the user_id key is absent, this
         * throws.
         */
        public Owner(JSONObject entry) throws ContextException {
            try {
                JSONObject owner = entry.getJSONObject("owner");
                this.setUser_id(owner.getString("user_id"));
            } catch (JSONException e) {
                Log.e(tag, "JSON exception occurred while analyzing JSON object.");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                        + ": JSON exception occurred while parsing Prediction model.");
            }
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_id() {
            return this.user_id;
        }
    }

    public class PredictionValue {
        @SerializedName("perform") private String perform;
        @SerializedName("activity") private String activity;

        /**
         * A plain holder, filled only from the prediction.value object.
         */
        public PredictionValue(String perform, String activity) {
            this.perform = perform;
            this.activity = activity;
        }

        public String getPerform() {
            return this.perform;
        }

        public String getActivity() {
            return this.activity;
        }
    }

    public class Prediction {
        @SerializedName("type") private String type;
        @SerializedName("value") private PredictionValue value;

        /**
         * Reads value before type, both from the "prediction" object; if either is missing, this
         * throws and no partial Prediction is returned.
         */
        public Prediction(JSONObject entry) throws ContextException {
            try {
                JSONObject predictionV = entry.getJSONObject("prediction").getJSONObject("value");
                PredictionValue values = new PredictionValue(predictionV.getString("perform"),
                        predictionV.getString("activity"));
                this.type = entry.getJSONObject("prediction").getString("type");
                this.value = values;
            } catch (JSONException e) {
                Log.e(tag, "JSON exception occurred while analyzing JSON object.");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                        + ": JSON exception occurred while parsing Prediction model.");
            }
        }

        public String getPredictionType() {
            return this.type;
        }

        public PredictionValue getPredictionValue() {
            return this.value;
        }
    }
}
