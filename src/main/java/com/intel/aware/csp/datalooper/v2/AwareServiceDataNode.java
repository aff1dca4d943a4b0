/*
 * Streams one context through the IAwareService obtained from AwareClientUtils, opening sessions
 * by the numeric mode rather than by name. startStream runs openSession, an optional setProperty,
 * startStreaming and getFd in that order and wraps the descriptor as the input stream, undoing all
 * of it on failure. stopStream reverses those steps and throws when there is nothing to stop.
 * mapFdJson turns the values read from a descriptor into a JSON object of floats via a sorted map.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.IAwareService;
import com.intel.aware.awareservice.client.AwareClientUtils;

import java.util.TreeMap;

public final class AwareServiceDataNode extends DataNode {
    public AwareServiceDataNode(String name, int mode, NodeCallback handler) {
        super(name, mode, handler);
    }

    /* =============== Fields =============== */
    //==============================================================================================
    private long sessionId;
    private ParcelFileDescriptor fd;
    private final Binder token = new Binder();
    /**
     * Looked up once when the node is built; if it is null then, startStream throws and
     * isAvailable returns false through its catch.
     */
    private IAwareService service = AwareClientUtils.getAwareService();

    /* =============== Overriden Methods =============== */
    //==============================================================================================
    @Override
    public final void startStream() throws Exception {
        if (service == null) {
            throw new Exception("AwareService not exist");
        }
        try {
            // Sessions here are keyed by mode, the id the context was registered with; 0 is
            // treated as failure.
            sessionId = service.openSession(token, mode);
            if (sessionId == 0) {
                throw new Exception("openSession failed");
            }

            if (properties != null) {
                if (service.setProperty(sessionId, 0, properties) < 0) {
                    Log.w("DataNodeAwareService", String.format("DataNodeAwareService.start mService.setProperty failed: %s", properties));
                }
            }
            if (service.startStreaming(sessionId, shapeRate, 0, shapeContent) < 0) {
                throw new Exception("startStreaming failed");
            }
            fd = service.getFd(sessionId);
            if (fd == null) {
                throw new Exception("getFd failed");
            }

            int n = fd.getFd();
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fd);

        } catch (Exception e) {
            // Unwinds like the start path of AwareService2DataNode: close the stream, which owns
            // fd, or else the bare fd, then stop and close any open session before rethrowing
            // wrapped.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                    fd = null;
                } else if (fd != null) {
                    fd.close();
                    fd = null;
                }
                if (sessionId != 0) {
                    service.stopStreaming(sessionId);
                    service.closeSession(sessionId);
                    sessionId = 0;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            throw new Exception(e);
        }
    }

    @Override
    public final void stopStream() throws Exception {

        // Stopping without a service or without an open session is an error the caller sees,
        // unlike in AwareService2DataNode.
        if (service == null) {
            throw new Exception("AwareService not exist");
        }

        if (sessionId == 0) {
            throw new Exception("Session is not opened");
        }

        try {
            // Streaming is stopped before the session is closed, and the fields are reset only
            // after every call has returned.
            service.stopStreaming(sessionId);
            service.closeSession(sessionId);

            inputStream.close();
            inputStream = null;
            fd = null;
            sessionId = 0;
        } catch (Exception e) {
            // After a failed step the cleanup is retried; sessionId is still set, so stopStreaming
            // and closeSession run again before the wrapped exception is thrown.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                    fd = null;
                }
                if (sessionId != 0) {
                    service.stopStreaming(sessionId);
                    service.closeSession(sessionId);
                    sessionId = 0;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            throw new Exception(e);
        }
    }

    @Override
    public final Integer getFd() {
        if (fd == null) {
            return null;
        }
        try {
            int n = fd.getFd();
            return n;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean isAvailable() {
        boolean ret = false;
        try {
            // A null service ends here as a caught exception, so the result is false.
            long sid = service.openSession(token, mode);
            ret = sid != 0;
            if (sid != 0) {
                try {
                    service.closeSession(sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public final String mapFdJson(int fdnum, String name) {
        // The TreeMap keeps keys sorted, so keys y and x always come out in the order
        // {"x":…,"y":…}.
        TreeMap<String, Float> m = new TreeMap<String, Float>();
        int r = AwareClientUtils.mapFdValues(fdnum, name, m);
        // A negative return from mapFdValues becomes null, which NodeCallback.onNodeData turns
        // into an exception.
        if (r < 0) {
            m = null;
        }
        if (m == null) {
            Log.i("STY", "DataNodeAwareService.mapFdJson: mapFromFd returns null");
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(m);
    }
}
