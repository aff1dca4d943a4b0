package com.intel.context.behavior;

import java.util.HashMap;

/**
 * Options of a prediction model: the context type predicted and its parameters.
 */
public interface IPredictionOptions {

    void setPredictionParameterType(String predictionType);

    String getPredictionContextType();

    void setPredictionParameterValue(HashMap<String, Object> predictionValue);

    HashMap<String, Object> getPredictionParameters();
}
