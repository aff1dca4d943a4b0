/*
 * Adapts one registered context to the DataLooper lifecycle. onStart builds a DataNode whose
 * NodeCallback points back at this looper, applies the start options to it and hands it to the
 * DataPoller, and onStop takes it back off.
 */
package com.intel.aware.csp.datalooper.v2;

public final class ContextDataLooper extends DataLooper {
    public ContextDataLooper(String contextName, int id) {
        // A null name fails here instead of later at node creation.
        if (contextName == null) {
            throw new IllegalArgumentException("contextName is null");
        }
        this.contextName = contextName;
        this.mode = id;
    }

    /* =============== Fields =============== */
    //==============================================================================================
    /**
     * read by NodeCallback
     */
    String contextName;
    private int mode;
    private DataNode node;

    /* =============== Override Methods =============== */
    //==============================================================================================
    @Override
    protected final void onStart(DataPoller sensor, String options) throws Exception {
        node = createNode(contextName, mode, new NodeCallback(this));
        if (node == null) {
            String error = "Failed to create DataNode for "+contextName;
            throw new Exception(error);
        }
        // Options are applied before the node reaches the poller, so the stream starts with the
        // parsed shape values and properties.
        node.applyOptions(options);
        sensor.addNode(node);
    }

    @Override
    protected final void onStop(DataPoller sensor) {
        sensor.removeNode(node);
    }
}
