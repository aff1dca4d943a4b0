package com.intel.aware.csp.datalooper.v2;

/**
 * Control-thread task: pauses the poller, adds args[0] as a node, then lets polling resume.
 */
final class AddNodeTask extends Task {

    private DataPoller owner;

    AddNodeTask(DataPoller poller, final Object... args) {
        super(args);
        owner = poller;
    }

    @Override
    public final void run() {
        if (!owner.running) {
            return;
        }

        DataNode node = (DataNode) args[0];

        //wake the poller and wait until it has paused so we can safely add the node.
        try { owner.pipeWriter.write(0); owner.done.acquire(); } catch (Exception ex) { ex.printStackTrace(); }

        try {
            node.getListener().onNodeStarted(node);
            // The node is added only if onNodeStarted returns without throwing.
            owner.nodes.add(node);
        } catch (Exception ex) {
            node.getListener().onNodeError(ex.getMessage());
        }

        //release the busy semaphore, allowing poller to start again
        try { owner.busy.release(); } catch (Exception ex) { ex.printStackTrace(); }
    }

}
