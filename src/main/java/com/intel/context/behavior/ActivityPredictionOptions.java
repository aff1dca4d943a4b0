/*
 * Holds the options for an activity-recognition prediction request. It keeps the context type
 * identifier and a parameter map with a single "activity_type" entry, whose value is the
 * activity's string form. The serialized names make Gson write the two fields as
 * predictionModelType and predictionModelParams.
 */
package com.intel.context.behavior;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.ContextType;
import com.intel.context.item.activityrecognition.ActivityName;

import java.util.HashMap;

public class ActivityPredictionOptions implements IPredictionOptions {
    @SerializedName("predictionModelType") private String predictionContextType;
    @SerializedName("predictionModelParams") private HashMap<String, Object> predictionParams;
    private String activityTypeKey;

    /**
     * The type is set before the map, so every new instance carries both values; the map can later
     * be swapped out through setPredictionParameterValue.
     */
    public ActivityPredictionOptions(ActivityName activity) {
        this.activityTypeKey = "activity_type";
        this.setPredictionParameterType(ContextType.ACTIVITY_RECOGNITION.getIdentifier());
        HashMap<String, Object> predictionOptions = new HashMap<String, Object>();
        predictionOptions.put(this.activityTypeKey, activity.toString());
        this.setPredictionParameterValue(predictionOptions);
    }

    public String getActivityType() {
        // Looks up the "activity_type" key in the current map; if a map without that key was set,
        // get returns null and this call throws a NullPointerException.
        return this.predictionParams.get(this.activityTypeKey).toString();
    }

    @Override public void setPredictionParameterType(String predictionType) {
        this.predictionContextType = predictionType;
    }

    @Override public String getPredictionContextType() {
        return this.predictionContextType;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to it show up in
     * getPredictionParameters and getActivityType.
     */
    @Override public void setPredictionParameterValue(HashMap<String, Object> predictionValue) {
        this.predictionParams = predictionValue;
    }

    @Override public HashMap<String, Object> getPredictionParameters() {
        return this.predictionParams;
    }
}
