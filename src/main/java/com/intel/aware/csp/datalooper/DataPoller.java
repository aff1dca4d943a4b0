/*
 * Runs one thread that waits on many DataNode fds at once and calls each node's callback when its
 * fd is ready, plus a control HandlerThread that adds, removes or clears nodes and shuts down. The
 * node list is never edited while the poll thread polls. A control message writes a byte into an
 * internal pipe that sits in the poll set, then waits on doneLock until the poll thread drains it
 * and leaves its poll loop. It then edits nodes and releases readyLock so the poll thread rebuilds
 * its fd set. The instance is a singleton that quit() tears down.
 */
package com.intel.aware.csp.datalooper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

//single poller thread serving zero or more DataNodes

public class DataPoller {
    //singleton
    private static DataPoller instance = null;
    /**
     * Lazily builds the single instance; if the constructor throws, instance stays null and a
     * later call tries again.
     */
    public static synchronized DataPoller get() throws Exception {
        if(instance == null) {
            instance = new DataPoller();
        }
        return instance;
    }
    /**
     * Called at the end of QuitMsg so the next get() builds a fresh poller with new threads and a
     * new pipe.
     */
    public static synchronized void del() {
        instance = null;
    }

    //control handler context: add/remove node
    HandlerThread controlThread;
    /**
     * Runs the posted *Msg objects one at a time on controlThread; it is null before setup and
     * after quit, which the public methods treat as not ready.
     */
    Handler controlHandler;
    /**
     * Wake-up pipe: writing one byte to writeStream makes readPfd's fd ready and interrupts the
     * native poll.
     */
    ParcelFileDescriptor readPfd;
    ParcelFileDescriptor writePfd;
    /**
     * Closing these AutoClose streams also closes the wrapped descriptor, which is why cleanup
     * code only nulls the pfd after closing its stream.
     */
    ParcelFileDescriptor.AutoCloseInputStream readStream;
    ParcelFileDescriptor.AutoCloseOutputStream writeStream;

    //poll thread context
    final ArrayList<DataNode> nodes = new ArrayList<>();
    final HashMap<Integer, DataNode> nodeByFd = new HashMap<>();
    /**
     * Starts at 1 so the poll thread builds its first fd set without waiting; each control message
     * releases it once after editing nodes.
     */
    final Semaphore readyLock = new Semaphore(1);
    /**
     * Starts at 0; the poll thread releases it once per wake byte it consumes, letting the waiting
     * control message go on.
     */
    final Semaphore doneLock = new Semaphore(0);
    //pollFds[0] = readPfd
    private int[] pollFds = null;
    /**
     * Only QuitMsg sets this false, and it does so before releasing readyLock.
     */
    boolean running = true;

    final Thread pollThread ;
    /**
     * The thread object is made first but started only after the pipe and control handler exist,
     * since run() reads readPfd and readStream.
     */
    private DataPoller() throws Exception {
        //setup poll thread
        pollThread = new Thread("poller") {
            @Override
            public void run() {
                while (true) {
                    //running is protected by lock too
                    try {
                        readyLock.acquire();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!running)
                        break;

                    //remove null fd node and copy nodes to new poll fd
                    try {
                        // Rotates the list once, keeping order but dropping nodes whose fd() is
                        // null; e.g. [A fd 5, B null, C fd 7] becomes [A, C], giving pollFds [pipe
                        // fd, 5, 7].
                        int len = nodes.size();
                        while (len > 0) {
                            DataNode node = nodes.get(0);
                            nodes.remove(0);
                            if (node.fd() != null) {
                                nodes.add(node);
                            }
                            len--;
                        }

                        pollFds = new int[1 + nodes.size()];
                        pollFds[0] = readPfd.getFd();
                        nodeByFd.clear();
                        for (int i = 0; i < nodes.size(); ++i) {
                            // fd() is asked again here, so a node whose fd turned null since the
                            // filter above is logged and kept out of nodeByFd.
                            Integer fd = nodes.get(i).fd();
                            if (fd == null) {
                                Log.e("DataPoller", "fd is null");
                            } else {
                                nodeByFd.put(fd, nodes.get(i));
                                pollFds[i + 1] = fd;
                            }
                        }
                    } catch (Exception e) {
                        // If building the set fails, every node hears of it through onError and
                        // polling goes on with whatever pollFds holds.
                        e.printStackTrace();
                        for (DataNode n : nodes) {
                            DataNode.Callback cb = n.callback();
                            cb.onError(n, "Error in setupFD " + e.toString());
                        }
                    }

                    //jni poll
                    while (true) {
                        // Native call returning the fds of pollFds that are ready; a null result
                        // just polls again with the same set.
                        int[] readyFds = AwareNativeHelper.poll(pollFds);
                        if (readyFds == null) {
                            Log.w("DataPoller", "Null returned by AwareNativeHelper.poll");
                            continue;
                        }

                        boolean added = false;
                        for (int readyFd : readyFds) {
                            //revent from readPfd: re-create pollFds
                            if (readyFd == pollFds[0]) {
                                try {
                                    // Drains the byte a control message wrote to wake this thread.
                                    readStream.read();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                added = true;
                            } else {
                                //revent from DataNode: onNodePolled
                                DataNode node = nodeByFd.get(readyFd);
                                if (node == null) {
                                    Log.e("DataPoller", "fd not found in map");
                                } else {
                                    //polled event from node
                                    try {
                                        DataNode.Callback cb = node.callback();
                                        cb.onNodePolled(node);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DataNode.Callback cb = node.callback();
                                        cb.onError(node, "Error in onNodePolled " + e.toString());
                                    }
                                }
                            } //else
                        } //for ready fds
                        // Polling is left only after every fd in this batch was handled, so node
                        // events that arrived with the wake byte still reach their callbacks.
                        if (added)
                            break;
                    } //while

                    //let the waiting control message continue
                    try {
                        // Wakes the control message blocked on doneLock; this thread then loops
                        // back and waits on readyLock until that message has edited nodes.
                        doneLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        //create pipe
        try {
            // createPipe returns the read end first and the write end second.
            ParcelFileDescriptor[] pfds = ParcelFileDescriptor.createPipe();
            if (pfds == null) {
                throw new Exception("Pipe create failed");
            }
            readPfd = pfds[0];
            writePfd = pfds[1];
            readStream =
                    new ParcelFileDescriptor.AutoCloseInputStream(readPfd);
            writeStream =
                    new ParcelFileDescriptor.AutoCloseOutputStream(writePfd);

            //setup control thread
            controlThread = new HandlerThread("poller-control");
            controlThread.start();
            // getLooper waits for the started thread to prepare its looper and returns null if the
            // thread is not alive.
            if (controlThread.getLooper() == null) {
                throw new Exception("current thread looper not alive");
            }
            controlHandler = new Handler(controlThread.getLooper());

            //start poll thread
            pollThread.start();

        } catch (Exception e) {
            // Streams are closed in place of the raw pfds, since closing a stream closes its pfd;
            // a pfd is closed directly only when no stream wraps it, and the error is rethrown
            // wrapped.
            e.printStackTrace();
            try {
                if (writeStream != null) {
                    writeStream.close();
                    writeStream = null;
                    writePfd = null;
                }
                if (readStream != null) {
                    readStream.close();
                    readStream = null;
                    readPfd = null;
                }
                if (writePfd != null) {
                    writePfd.close();
                    writePfd = null;
                }
                if (readPfd != null) {
                    readPfd.close();
                    readPfd = null;
                }
            }catch (Exception e2) {
                e2.printStackTrace();
            }

            throw new Exception(e);
        }
    }

    /**
     * Posts an AddNodeMsg and returns at once; the node is added later on the control thread, and
     * failures reach the caller only through the node's callback.
     */
    public void addNode(final DataNode node) throws Exception {
        if(controlHandler == null) {
            throw new Exception("DataPoller not ready");
        }
        if(node == null)  {
            throw new Exception("node to add is null");
        }

        //blocking acquire doneLock after write, until doneLock released by poll thread
        controlHandler.post(new AddNodeMsg(this, node));
    }

    /**
     * Unlike addNode, a missing handler or null node is ignored instead of thrown.
     */
    public void removeNode(final DataNode node) {
        if(controlHandler == null || node == null) {
            return;
        }

        //blocking acquire doneLock after write, until doneLock released by poll thread
        controlHandler.post(new RemoveNodeMsg(this, node));
    }

    public void clearNode() {
        if(controlHandler == null) {
            return;
        }

        //blocking acquire doneLock after write, until doneLock released by poll thread
        controlHandler.post(new ClearNodesMsg(this));
    }

    /**
     * Returns without posting when no handler exists or running is already false; teardown itself
     * happens later on the control thread.
     */
    public void quit() {
        if (controlHandler == null ) {
            return;
        }
        if(!running) {
            return;
        }

        controlHandler.post(new QuitMsg(this));
    }

    static class AddNodeMsg extends Msg{
        private DataPoller poller;
        /**
         * args[0] carries the node; the poller is kept as a field because these nested classes are
         * static.
         */
        AddNodeMsg(DataPoller pl,Object ...args) { super(args); poller = pl;}
        @Override
        public void run() {
            // A message still queued after quit has stopped the poller does nothing.
            if(!poller.running) return;
            DataNode nodeToAdd = (DataNode)args[0];

            try {
                // Wakes the poll thread and waits until it has left its poll loop, so nodes can be
                // edited without racing its reads.
                poller.writeStream.write(0);
                poller.doneLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // onNodeAdded runs before the node joins the list; if it throws, the node is not
                // added and onError gets the exception message.
                DataNode.Callback cb = nodeToAdd.callback();
                cb.onNodeAdded(nodeToAdd);
                poller.nodes.add(nodeToAdd);
            } catch (Exception e) {
                e.printStackTrace();
                DataNode.Callback cb = nodeToAdd.callback();
                cb.onError(nodeToAdd, e.getMessage());
            }

            try {
                // Released after either outcome so the poll thread rebuilds its fd set and
                // resumes.
                poller.readyLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class RemoveNodeMsg extends Msg{
        private DataPoller poller;
        RemoveNodeMsg(DataPoller pl,Object ...args) { super(args); poller = pl;}
        @Override
        public void run() {
            if(!poller.running) return;

            DataNode nodeToRm = (DataNode)args[0];

            try {
                poller.writeStream.write(0);
                poller.doneLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Removed before the callback, and a throwing onNodeRemoved is only logged, so the
            // node leaves the poll set either way.
            poller.nodes.remove(nodeToRm);
            try {
                DataNode.Callback cb = nodeToRm.callback();
                cb.onNodeRemoved(nodeToRm);
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                poller.readyLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class ClearNodesMsg extends Msg{
        private DataPoller poller;
        ClearNodesMsg(DataPoller pl,Object ...args) {super(args); poller = pl;}
        @Override
        public void run() {
            if(!poller.running) return;

            try {
                poller.writeStream.write(0);
                poller.doneLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every node gets onNodeRemoved before the list is emptied; one failing callback does
            // not stop the others.
            for(DataNode node : poller.nodes){
                try {
                    DataNode.Callback cb = node.callback();
                    cb.onNodeRemoved(node);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            poller.nodes.clear();
            try {
                poller.readyLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class QuitMsg extends Msg{
        private DataPoller poller;
        QuitMsg(DataPoller pl,Object ...args) { super(args); poller = pl;}
        @Override
        public void run() {
            if(!poller.running) return;

            //clear all nodes
            try {
                // Same handshake as the other messages, so the poll thread stays parked on
                // readyLock while nodes and pipe are torn down.
                poller.writeStream.write(0);
                poller.doneLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            for(DataNode node : poller.nodes){
                try {
                    DataNode.Callback cb = node.callback();
                    cb.onNodeRemoved(node);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            poller.nodes.clear();
            // nodeByFd is cleared here as well because the poll thread will not rebuild it again.
            poller.nodeByFd.clear();

            //close stream/pfd
            try {
                // Closing each stream also closes its pipe end, so the pfd fields are only nulled.
                if(poller.writeStream != null) {
                    poller.writeStream.close();
                    poller.writeStream = null;
                    poller.writePfd = null;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(poller.readStream != null) {
                    poller.readStream.close();
                    poller.readStream = null;
                    poller.readPfd = null;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            //stop poller thread
            try {
                // running goes false before the release, so the poll thread sees it right after
                // acquiring readyLock and exits its outer loop; join then waits for that exit.
                poller.running = false;
                poller.readyLock.release();
                poller.pollThread.join();
            }catch (Exception e) {
                e.printStackTrace();
            }

            //stop control thread & handler
            if(poller.controlThread != null) {
                // This message runs on controlThread itself, so quit stops its looper once run()
                // returns; the null handler makes later public calls return or throw not ready.
                poller.controlThread.quit();
                poller.controlThread = null;
                poller.controlHandler = null;
            }

            Log.i("DataPoller", "DataPoller quit");
            DataPoller.del();
        }
    }
}
