/*
 * Streams one named context from an IAwareService2 binder service as a DataNode. startStream opens
 * a session, applies the inherited properties, starts streaming with the inherited shape rate and
 * content, then wraps the descriptor the service returns as the node's inputStream. stopStream
 * undoes these steps. isAvailable only probes, by opening and at once closing a session. A
 * sessionId of 0 means no session is open, and every cleanup path resets it to 0.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceLocator;

public final class AwareService2DataNode extends DataNode {
    public AwareService2DataNode(String name, int mode, NodeCallback handler, IAwareService2 service) {
        super(name, mode, handler);
        this.service = service;
    }

    /* =============== Fields =============== */
    //==============================================================================================
    private long sessionId;
    /**
     * Kept beside inputStream so getFd can report the raw descriptor number, and so a failure
     * before wrapping can still close it.
     */
    private ParcelFileDescriptor fd;
    /**
     * This one Binder is passed to every openSession call from this node, the isAvailable probes
     * included.
     */
    private final Binder token = new Binder();
    private IAwareService2 service;

    /* =============== Overriden Methods =============== */
    //==============================================================================================
    @Override
    public final void startStream() throws Exception {
        // Both checks throw before any session exists, so there is nothing to clean up.
        if (service == null) {
            throw new Exception("AwareService not exist");
        }
        if (service.asBinder().isBinderAlive() == false) {
            throw new Exception("AwareService is dead");
        }
        try {
            // The name with "W" appended is tried first, which the log calls the wake-up version;
            // a returned id of 0 means that name is not served.
            sessionId = service.openSession(token, name+"W");
            if (sessionId == 0) {
                Log.w("DataNodeAwareService2", "WakeUp version of " + name + " not available");
                // Falls back to the plain name, and fails only when both ids are 0.
                sessionId = service.openSession(token, name);
                if (sessionId == 0) {
                    Log.e("DataNodeAwareService2", name + " not available");
                    throw new Exception("openSession failed");
                }
            }

            if (properties != null) {
                // A negative result only logs a warning; streaming still starts without the
                // properties.
                if (service.setProperty(sessionId, 0, properties) < 0) {
                    Log.w("DataNodeAwareService2", String.format("DataNodeAwareService.start mService.setProperty failed: %s", properties));
                }
            }
            // The third argument is passed as 0, the same as the native node passes to its start
            // call.
            if (service.startStreaming(sessionId, shapeRate, 0, shapeContent) < 0) {
                throw new Exception("startStreaming failed");
            }
            fd = service.getFd(sessionId);
            if (fd == null) {
                throw new Exception("getFd failed");
            }

            int n = fd.getFd();
            // From here on, closing inputStream also closes fd, which is why the cleanup below
            // closes only one of them.
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fd);

        } catch (Exception e) {
            // Undoes whatever got done before the failure: the stream or bare descriptor first,
            // then the session. Errors during cleanup are printed so the original failure is still
            // rethrown.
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
    public final void stopStream() {
        // These checks only log; a missing service or session does not stop the stream from being
        // closed below.
        if (service == null) {
            Log.w("DataNodeAwareService2", "stop(): AwareService not exist");
        }
        if (service != null && service.asBinder().isBinderAlive() == false) {
            Log.w("DataNodeAwareService2", "stop(): AwareService is dead");
        }
        if (sessionId == 0) {
            Log.w("DataNodeAwareService2", "stop(): Session is not opened");
        }
        try {
            // Session calls are skipped when the binder is dead, so in that case sessionId stays
            // nonzero.
            if (service != null && service.asBinder().isBinderAlive() && sessionId != 0) {
                service.stopStreaming(sessionId);
                service.closeSession(sessionId);
                sessionId = 0;
            }
        } catch (Exception e) {
            Log.e("DataNodeAwareService2", "stop(): Exception: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            // Runs in its own try, so the stream is closed even if the session calls above threw.
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
                fd = null;
            }
        } catch (Exception e) {
            Log.e("DataNodeAwareService2", "stop(): Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final Integer getFd() {
        // Null means no stream has started, or it has been stopped.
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
        if (service == null) {
            return false;
        }
        if (service.asBinder().isBinderAlive() == false) {
            return false;
        }

        long sid = 0;
        try {
            // Uses the same name-then-fallback order as startStream, so a true result means
            // startStream can open at least one session.
            sid = service.openSession(token, name+"W");
            if (sid == 0) {
                Log.w("DataNodeAwareService2", "WakeUp version of " + name + " not available");
                sid = service.openSession(token, name);
            }
            ret = sid != 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the probe session never stays open, even when openSession throws
            // after the first attempt.
            if (sid != 0) {
                try {
                    service.closeSession(sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @Override
    public final String mapFdJson(int fdnum, String name) {
        // The mapping comes from AwareServiceLocator, not from the bound service instance.
        return AwareServiceLocator.mapFdJson2(fdnum, name);
    }
}
