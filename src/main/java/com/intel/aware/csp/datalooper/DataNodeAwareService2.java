/*
 * Streams a named node through a session on the second-generation service interface, which is
 * looked up once in the constructor through AwareServiceLocator. It follows the same lifecycle as
 * the type-based service node: start() opens a session, applies the option, starts streaming and
 * wraps the returned descriptor; stop() undoes all of that. The difference is that sessions are
 * opened by nodeName instead of by type. JSON conversion is also delegated to the locator.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceLocator;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareService2 extends DataNode {
    private final Binder binder = new Binder();
    /**
     * 0 means no session is open. setProperty and stop reject that state, and each successful
     * teardown resets it to 0.
     */
    private long sessionId;
    private IAwareService2 awareService;
    private ParcelFileDescriptor pfd;

    public DataNodeAwareService2(String name, int type, Callback cb) {
        super(name,type,cb);
        // If this lookup returns null, setProperty, start and stop throw "AwareService not exist",
        // and available() returns false.
        awareService = AwareServiceLocator.getAwareService2();
    }

    @Override
    public void setProperty(String property) throws Exception {
        if(awareService == null){
            throw new Exception("AwareService not exist");
        }

        if(sessionId == 0){
            throw new Exception("Session is not opened");
        }

        // A null property does nothing; a negative service result is a failure.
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
            // The session is keyed by the node's name, so this name must be one the service
            // accepts. A zero id means the service refused it.
            sessionId = awareService.openSession(binder, nodeName);
            if (sessionId == 0) {
                throw new Exception("openSession failed");
            }

            // A rejected option is only logged, and streaming still starts.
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
            // Streaming is already running here, so a null descriptor triggers the rollback below,
            // which stops streaming and closes the session.
            if (pfd == null) {
                throw new Exception("getFd failed");
            }

            pfd.getFd();

            //wrap the service's fd in our input stream
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

        } catch (Exception e){
            // The stream owns pfd and closes it along with itself, so pfd is closed directly only
            // if the stream was never created.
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

            // Errors during cleanup are only printed, and the caller sees the original failure,
            // wrapped.
            throw  new Exception(e);
        }
    }

    @Override
    public void stop() throws Exception {
        if(awareService == null){
            throw new Exception("AwareService not exist");
        }

        if(sessionId == 0) {
            throw new Exception("Session is not opened");
        }

        try {
            awareService.stopStreaming(sessionId);
            awareService.closeSession(sessionId);
            // This close also releases pfd, so the reference is simply dropped.
            inputStream.close();
            inputStream = null;
            pfd = null;
            sessionId = 0;
        } catch (Exception e){
            // Retries closing whatever is still open after a failed step. stopStreaming and
            // closeSession may repeat for an id whose earlier call had already run.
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
        // Null outside a started session, which makes the poller leave this node out of its poll
        // set.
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
        // This local shadows the field, so probing by name never touches an open streaming
        // session.
        long sessionId;
        try {
            // Opens a probe session and closes it at once. A null awareService throws here, which
            // is caught and gives false.
            sessionId = awareService.openSession(binder, nodeName);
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
        // A negative parser result gives null; otherwise the TreeMap holds the record's values
        // with their keys sorted.
        if( AwareServiceLocator.mapFdValues(fd, key, ret) < 0 ){
            return null;
        }
        return ret;
    }

    @Override
    public String mapFdJson(int fd, String key) {
        // Unlike mapFromFd, this passes the locator's JSON result through unchanged, without
        // building a map here.
        return AwareServiceLocator.mapFdJson2(fd, key);
    }
}
