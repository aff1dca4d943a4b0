/*
 * Passes DataNode events to the owning ContextDataLooper's Callback, always passing the looper
 * itself rather than the node. Start and stop first act on the node, then notify. Data reads the
 * node's descriptor number and maps it to JSON using the owner's context name. Errors arrive as
 * text and are wrapped into a JSON error object.
 */
package com.intel.aware.csp.datalooper.v2;

import org.json.JSONObject;

public class NodeCallback {
    NodeCallback(ContextDataLooper looper) {
        owner = looper;
    }

    /* =============== Fields =============== */
    //==============================================================================================
    private final ContextDataLooper owner;

    /* =============== APIs =============== */
    //==============================================================================================
    public void onNodeStarted(DataNode node) throws Exception {
        // If startStream throws, onStarted is never called.
        node.startStream();
        owner.getCallback().onStarted(owner.getSelf());
    }

    public void onNodeStopped(DataNode node) throws Exception {
        node.stopStream();
        owner.getCallback().onStopped(owner.getSelf());
    }

    public void onNodeData(DataNode node) throws Exception {
        try {
            String data;
            Integer fdnum = node.getFd();
            if (fdnum == null) {
                throw new Exception("node fd is null");
            }

            String json_obj = node.mapFdJson(fdnum.intValue(), owner.contextName);
            if (json_obj == null) {
                throw new Exception("map-fd-to-json failed for " + owner.contextName);
            }
            // json_obj is inserted raw, so it must already be valid JSON; for example {"x":1}
            // becomes {"value":{"x":1},"error":"none"}.
            data = String.format("{\"value\":%s,\"error\":\"none\"}", json_obj);

            owner.getCallback().onData(owner.getSelf(), data);
        } catch (Exception e) {
            // Every failure, including one thrown by the Callback, is rethrown wrapped.
            throw new Exception(e);
        }

    }

    public void onNodeError(String error) {
        try {
            // quote escapes the text; for example the error timeout on context X gives
            // {"error":"Error at DataNode of X: timeout"}.
            String data = String.format("{\"error\":%s}", JSONObject.quote("Error at DataNode of " + owner.contextName + ": " + error));
            owner.getCallback().onError(owner.getSelf(), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
