/*
 * Streams one named source through a single DataNode. startPolling creates the node, applies the
 * caller's option string and registers it with the poller, which then drives the node callbacks.
 * Each poll reads the node's fd, converts it to JSON text and forwards it wrapped in a value/error
 * envelope. Node errors are forwarded as a quoted error object.
 */
package com.intel.aware.csp.datalooper;

import org.json.JSONObject;

public class CommonDataLooper extends DataLooper {

    private String sourceName = null;
    private DataNode dataNode = null;

    public CommonDataLooper(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    protected final void startPolling(DataPoller poller, String opt) throws Exception {
        final CommonDataLooper self = this;
        // createNode returns null when no aware service is reachable or the node reports itself
        // unavailable, hence the null check after this call.
        dataNode = createNode(sourceName, -1, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                self.getCallback().onStarted(self());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                self.getCallback().onStopped(self());
            }

            @Override
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer fd = node.fd();
                    if (fd == null) throw new Exception("node fd is null");

                    // The mapped text is spliced in unquoted, so it must already be a JSON value;
                    // for out {"t":1} the event becomes {"value":{"t":1},"error":"none"}.
                    String out = node.mapFdJson(fd, self.sourceName);
                    if (out == null) throw new Exception("map-fd-to-json failed for " + self.sourceName);

                    String data = String.format("{\"value\":%s,\"error\":\"none\"}", out);
                    self.getCallback().onData(self(), data);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    // JSONObject.quote escapes the message, so quotes or newlines in error cannot
                    // break the surrounding JSON.
                    String json = String.format("{\"error\":%s}", JSONObject.quote("Error at DataNode of " + self.sourceName + ": " + error));
                    self.getCallback().onError(self(), json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (dataNode==null) throw new Exception("Failed to create DataNode for " + sourceName);

        dataNode.configFromOption(opt);
        poller.addNode(dataNode);
    }

    @Override
    protected final void stopPolling(DataPoller poller) {
        poller.removeNode(dataNode);
    }
}
