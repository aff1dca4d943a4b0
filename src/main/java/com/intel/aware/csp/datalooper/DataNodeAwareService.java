/*
 * Streams one sensor type through a session on a bound service looked up once in the constructor.
 * start() opens a session for the node's type, applies the inherited option, starts streaming at
 * the inherited rate, mode and shareCont settings, and wraps the descriptor the service returns in
 * the inherited inputStream. fd() exposes that descriptor to the poller, which calls mapFromFd or
 * mapFdJson to parse a record from it when it is readable. stop() ends streaming and closes the
 * session and stream. If any step fails, start() and stop() undo whatever was already opened.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.IAwareService;
import com.intel.aware.awareservice.client.AwareClientUtils;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareService extends DataNode {
    /**
     * The same token is passed to every openSession call, both for the streaming session and for
     * the short probe sessions in available().
     */
    private final Binder binder = new Binder();
    /**
     * 0 means no session is open: setProperty and stop refuse to run while it is 0, and each
     * teardown path resets it to 0.
     */
    private long sessionId;
    private IAwareService awareService;
    private ParcelFileDescriptor pfd;

    public DataNodeAwareService(String name, int type, Callback cb) {
        super(name,type,cb);
        // Looked up once. If it is null, setProperty, start and stop throw, and available()
        // returns false.
        awareService = AwareClientUtils.getAwareService();
    }

    @Override
    public void setProperty(String property) throws Exception {
        if(awareService == null){
            throw new Exception("AwareService not exist");
        }

        if(sessionId == 0){
            throw new Exception("Session is not opened");
        }

        // A null property is accepted and does nothing; a negative result from the service is a
        // failure.
        if(property != null) {
            if(awareService.setProperty(sessionId, 0, property) < 0) {
                throw new Exception("setProperty failed");
            }
        }
    }

    @Override
    public void start() throws Exception {
        if(awareService == null){
            throw new Exception("AwareService not exist");
        }

        try {
            sessionId = awareService.openSession(binder, type);
            if (sessionId == 0) {
                throw new Exception("openSession failed");
            }

            // A rejected option is only logged, so streaming still goes ahead.
            if (option != null) {
                if (awareService.setProperty(sessionId, 0, option) < 0) {
                    Log.w("DataNodeAwareService", String.format("DataNodeAwareService.start mService.setProperty failed: %s", option));
                }
            }

            if(awareService.startStreaming(sessionId, rate, mode, shareCont) < 0){
                throw new Exception("startStreaming failed");
            }

            //the stream is closed in stop()
            pfd = awareService.getFd(sessionId);
            // Streaming has already started at this point, so a missing descriptor leads into the
            // rollback below, which stops streaming and closes the session.
            if (pfd == null) {
                throw new Exception("getFd failed");
            }

            pfd.getFd();

            //wrap the service's fd in our input stream
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

        } catch (Exception e){
            // AutoCloseInputStream closes pfd when it is closed, so pfd is closed directly only
            // when the stream was never built. The session is stopped and closed only if
            // openSession returned a nonzero id.
            try {
                if(inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                    pfd = null;
                } else if(pfd != null) {
                    pfd.close();
                    pfd = null;
                }
                if(sessionId != 0){
                    awareService.stopStreaming(sessionId);
                    awareService.closeSession(sessionId);
                    sessionId = 0;
                }
            } catch (Exception me){
                me.printStackTrace();
            }

            // Errors during cleanup are only printed, and the original failure is rethrown
            // wrapped.
            throw  new Exception(e);
        }
    }

    @Override
    public void stop() throws Exception {
        if(awareService == null){
            throw new Exception("AwareService not exist");
        }

        // stop() without a successful start() throws instead of doing nothing.
        if(sessionId == 0) {
            throw new Exception("Session is not opened");
        }

        try {
            awareService.stopStreaming(sessionId);
            awareService.closeSession(sessionId);
            // Closing the stream also closes pfd, so pfd is only set to null.
            inputStream.close();
            inputStream = null;
            pfd = null;
            sessionId = 0;
        } catch (Exception e){
            // Tears down whatever is still open after a failed step. If the failure came after
            // stopStreaming, stopStreaming and closeSession run a second time for the same id.
            try {
                if(inputStream != null){
                    inputStream.close();
                    inputStream = null;
                    pfd = null;
                }
                if(sessionId != 0){
                    awareService.stopStreaming(sessionId);
                    awareService.closeSession(sessionId);
                    sessionId = 0;
                }
            }catch (Exception me){
                me.printStackTrace();
            }

            throw  new Exception(e);
        }
    }

    @Override
    public Integer fd() {
        // Null before start() and after stop(), so the poller leaves this node out when it next
        // rebuilds its poll set.
        if( pfd == null ){
            return null;
        }

        try {
            return pfd.getFd();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean available() {
        // This local shadows the field, so probing never touches a session that is already
        // streaming.
        long sessionId;
        try {
            // Probes by opening a throwaway session and closing it at once. With a null
            // awareService, this throws a NullPointerException, which is caught, so the result is
            // false.
            sessionId = awareService.openSession(binder, type);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        boolean ans = sessionId != 0;
        if(sessionId != 0) {
            try {
                awareService.closeSession(sessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ans;
    }

    @Override
    public Map mapFromFd(int fd, String key)
    {
        TreeMap<String,Object> ret = new TreeMap<>();
        // A negative result from the parser gives null. Otherwise the TreeMap holds the record's
        // values with their keys in sorted order.
        if( AwareClientUtils.mapFdValues(fd, key, ret) < 0 ){
            return null;
        }
        return ret;
    }

    @Override
    public String mapFdJson(int fd, String key) {
        Map map = mapFromFd(fd, key);
        if( map == null )
            return  null;

        Gson gson = new Gson();
        return gson.toJson(map);
    }
}
