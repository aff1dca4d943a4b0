package com.intel.aware.csp.datalooper.v2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Singleton that polls the fds of all registered nodes on its own thread. Node changes are queued
 * on a control handler thread and applied only while the poll loop is paused.
 */
public final class DataPoller {

    private static DataPoller instance = null;

    //all nodes registered with the poller
    final ArrayList<DataNode> nodes = new ArrayList<DataNode>();

    //nodes keyed by their fd
    private final HashMap<Integer, DataNode> nodesByFd = new HashMap<Integer, DataNode>();

    //use semaphore to prevent nodes from being manipulated while poll is going on
    final Semaphore busy = new Semaphore(1);

    //use a semaphore to block waiting for the poller to pause
    final Semaphore done = new Semaphore(0);

    //array of fds to poll on. pipe read fd is at index 0
    private int[] pollFds = null;

    //track if poller thread is running
    boolean running = true;

    //runs in its own thread
    private final Thread pollerThread;

    //pipe used to wake up the poller
    private ParcelFileDescriptor pipeReadFd;
    private ParcelFileDescriptor pipeWriteFd;
    private ParcelFileDescriptor.AutoCloseInputStream pipeReader;
    ParcelFileDescriptor.AutoCloseOutputStream pipeWriter;

    //use handlerThread as a control FIFO
    private HandlerThread controlThread;
    private Handler controlHandler;

    /**
     * Returns null if construction failed. Because instance then stays null, the next call tries
     * again.
     */
    public static synchronized DataPoller getInstance(){
        if(null == instance){
            try {
                instance = new DataPoller();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Builds the poll thread, then the wake-up pipe and control thread. On any failure the pipe is
     * closed and the error rethrown, so no instance is kept.
     */
    private DataPoller() throws Exception {
        final DataPoller owner = this;
        pollerThread = new Thread("poller") {
            @Override
            public final void run() {
                while (true) {

                    //wait for the busy semaphore before checking if we're running
                    try {
                        // The poller holds busy for as long as it polls. A task wakes it, waits on
                        // done, edits nodes, then releases busy so this acquire can succeed. If
                        // the acquire throws, the loop goes on without the permit.
                        owner.busy.acquire();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Checked only after taking busy, so nodes are never rebuilt while a task is
                    // editing them.
                    if (!owner.running) {
                        return;
                    }

                    try {
                        //drop nodes without an fd, keeping the order of the rest
                        int i = owner.nodes.size();
                        while (i > 0) {
                            DataNode dn = owner.nodes.get(0);
                            owner.nodes.remove(0);
                            if (dn.getFd() != null) {
                                //add available node
                                //to end
                                owner.nodes.add(dn);
                            }
                            i--;
                        }

                        //now create the array used for poll, and index it as we go
                        owner.pollFds = new int[owner.nodes.size() + 1];
                        owner.pollFds[0] = owner.pipeReadFd.getFd();
                        // Rebuilt on every pass so poll results map to the current nodes. If two
                        // nodes share an fd, only the later one is kept.
                        owner.nodesByFd.clear();
                        for (i = 0; i < owner.nodes.size();i++) {
                            Integer fd = owner.nodes.get(i).getFd();
                            // getFd is read again here and may now be null; that slot is then left
                            // at the array default of 0.
                            if (null == fd) {
                                Log.e("DataPoller", "fd is null");
                            } else {
                                owner.nodesByFd.put(fd, owner.nodes.get(i));
                                owner.pollFds[i+1] = fd;
                            }
                        }
                    } catch (Exception ex) {
                        // A setup failure is reported to every node, and polling then goes ahead
                        // with whatever pollFds currently holds.
                        ex.printStackTrace();
                        for (DataNode node : owner.nodes) {
                            node.getListener().onNodeError("Error in setupFD " + ex.toString());
                        }
                    }


                    //keep polling until we are told explicitly to take a break
                    while (true) {
                        //perform the poll
                        int[] result = AwareNativeHelper.poll(owner.pollFds);

                        //something bad
                        if (result == null) {
                            // A null result retries at once without leaving the polling loop.
                            Log.w("DataPoller", "Null returned by AwareNativeHelper.poll");
                            continue;
                        }

                        //When we have a requester removed or added
                        boolean haveFd0 = false;

                        //for each fd poll answers for
                        for (int fd : result) {
                            // The byte a task wrote is drained here so the pipe does not stay
                            // readable. The other ready fds in this result are still dispatched
                            // before the pass ends.
                            if (fd == owner.pollFds[0]) {
                                try {
                                    owner.pipeReader.read();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                haveFd0 = true;
                                continue;
                            }

                            //fd is a node
                            DataNode node = owner.nodesByFd.get(fd);
                            if (null == node) {
                                Log.e("DataPoller", "fd not found in map");
                            } else {
                                // A listener exception goes to that node's onNodeError, so one
                                // failing node does not stop dispatch to the rest.
                                try {
                                    node.getListener().onNodeData(node);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    node.getListener().onNodeError("Error in onNodePolled "
                                            + ex.toString());
                                }
                            }

                        } //end results dispatch

                        //break to refresh nodes
                        if (haveFd0) {
                            // Leaves polling with busy still held. Releasing done lets the waiting
                            // task proceed, and the next pass blocks on busy until that task gives
                            // it back.
                            break;
                        }

                    } //end polling

                    //signal done and start over
                    try {
                        owner.done.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } //end while(true)
            } //end run()
        };

        //setup pipe
        try {
            ParcelFileDescriptor[] pipes = ParcelFileDescriptor.createPipe();
            if (null == pipes) {
                throw new Exception("Pipe create failed");
            }
            // createPipe returns the read end first and the write end second.
            pipeReadFd = pipes[0];
            pipeWriteFd = pipes[1];
            pipeReader = new ParcelFileDescriptor.AutoCloseInputStream(pipeReadFd);
            pipeWriter = new ParcelFileDescriptor.AutoCloseOutputStream(pipeWriteFd);

            controlThread = new HandlerThread("poller-control");
            controlThread.start();
            // getLooper waits for the started thread and returns null only if that thread is no
            // longer alive.
            if (controlThread.getLooper() == null) {
                throw new Exception("current thread looper not alive");
            }

            controlHandler = new Handler(controlThread.getLooper());

            // Started last so the loop never sees an unset pipe.
            pollerThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // Closing a stream also closes its descriptor, so both references are cleared
                // together. The later checks close only descriptors that never got a stream.
                if (pipeWriter != null) {
                    pipeWriter.close();
                    pipeWriter = null;
                    pipeWriteFd = null;
                }
                if (pipeReader != null) {
                    pipeReader.close();
                    pipeReader = null;
                    pipeReadFd = null;
                }
                if (pipeWriteFd != null) {
                    pipeWriteFd.close();
                    pipeWriteFd = null;
                }
                if (pipeReadFd != null) {
                    pipeReadFd.close();
                    pipeReadFd = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            throw new Exception(ex);
        }
    }

    /**
     * Posts the change to the control thread, so changes run one at a time in post order. This
     * returns before the node is actually added.
     */
    public final void addNode(DataNode node) throws Exception {
        if (controlHandler == null) {
            throw new Exception("DataPoller not ready");
        }
        if (node == null) {
            throw new Exception("node to add is null");
        }

        final Task task = new AddNodeTask(this, node);
        controlHandler.post(task);
    }

    public final void removeNode(DataNode node) {
        // A null node, or a poller without a control handler, is ignored silently.
        if (controlHandler == null || node == null) {
            return;
        }
        final Task task = new RemoveNodeTask(this, node);
        controlHandler.post(task);
    }

    /**
     * Queues a pass that drops every node whose isAvailable is false.
     */
    public final void pruneNodes() {
        if (controlHandler == null) {
            return;
        }
        final Task task = new PruneNodesTask(this);
        controlHandler.post(task);
    }

}
