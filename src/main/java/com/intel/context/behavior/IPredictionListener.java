package com.intel.context.behavior;

import com.intel.context.error.ContextError;

/**
 * Receives a prediction model asked for through the behaviour API.
 */
public interface IPredictionListener {

    void onPredictionModelReceived(PredictionModel model);

    void onPredictionModelError(ContextError error);
}
