package com.intel.aware.csp.datalooper.v2;

import java.util.ArrayList;

/**
 * Control-thread task: pauses the poller and keeps only the nodes whose isAvailable is true.
 */
final class PruneNodesTask extends Task {

    private DataPoller owner;

    PruneNodesTask(DataPoller poller, Object... args) {
        super(args);
        owner = poller;
    }

    @Override
    public final void run() {
        if (!owner.running) {
            return;
        }

        //wake the poller and wait until it has paused so we can safely remove nodes.
        try { owner.pipeWriter.write(0); owner.done.acquire(); } catch (Exception ex) { ex.printStackTrace(); }

        // Survivors are collected first so owner.nodes is not modified while being iterated. Their
        // order is kept.
        final ArrayList<DataNode> aliveNodes = new ArrayList<DataNode>();
        for (DataNode node: owner.nodes) {
            if (node.isAvailable()) {
                aliveNodes.add(node);
            } else {
                try {
                    // If onNodeStopped throws, the error is only logged and the node is still
                    // dropped.
                    node.getListener().onNodeStopped(node);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        owner.nodes.clear();
        owner.nodes.addAll(aliveNodes);

        //release the busy semaphore, allowing poller to start again
        try { owner.busy.release(); } catch (Exception ex) { ex.printStackTrace(); }
    }
}
