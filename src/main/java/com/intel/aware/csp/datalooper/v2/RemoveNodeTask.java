package com.intel.aware.csp.datalooper.v2;

/**
 * Control-thread task: pauses the poller, removes args[0] and reports it stopped.
 */
final class RemoveNodeTask extends Task {

    private DataPoller owner;

    RemoveNodeTask(DataPoller poller, Object... args) {
        super(args);
        owner = poller;
    }

    @Override
    public final void run() {
        if (!owner.running) {
            return;
        }

        DataNode node = (DataNode) args[0];

        //wake the poller and wait until it has paused so we can safely remove the node.
        try { owner.pipeWriter.write(0); owner.done.acquire(); } catch (Exception ex) { ex.printStackTrace(); }

        // The removal runs even if the node was never in the list, and onNodeStopped is still
        // called.
        owner.nodes.remove(node);
        try {
            node.getListener().onNodeStopped(node);
        } catch (Exception ex) {
            node.getListener().onNodeError(ex.getMessage());
        }

        //release the busy semaphore, allowing poller to start again
        try { owner.busy.release(); } catch (Exception ex) { ex.printStackTrace(); }
    }
}
