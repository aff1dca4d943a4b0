/*
 * Wraps a native data source as a DataNode that a poller can watch. start() makes a pipe and hands
 * pipeFds[1] to native code, while fd() reports pipeFds[0] for polling. mapFromFd and mapFdJson
 * read what is waiting on a polled fd into a map or JSON text. fd() stays null until start()
 * succeeds and again after stop().
 */
package com.intel.aware.csp.datalooper;

import com.google.gson.Gson;
import com.intel.aware.csp.jni.AwareNative;
import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareNative extends DataNode {
    private int[] pipeFds;

    public DataNodeAwareNative(String name, int type, Callback cb) {
        super(name,type,cb);
    }

    @Override
    public void setProperty(String property) {
    }

    @Override
    public void start() throws Exception {
        // On a negative native result both pipe ends are closed and the array is cleared, so fd()
        // keeps returning null.
        pipeFds = AwareNativeHelper.pipe();
        if(AwareNative.startWithRate(pipeFds[1], type, option, rate) < 0) {
            AwareNativeHelper.close(pipeFds);
            pipeFds = null;
            throw new Exception("AwareNative start failed");
        }
    }

    @Override
    public void stop() {
        AwareNative.stop(pipeFds[1]);
        AwareNativeHelper.close(pipeFds);
        pipeFds = null;
    }

    @Override
    public Integer fd() {
        //pipeFds could be null if not start yet
        if( pipeFds == null ){
            return null;
        } else {
            return pipeFds[0];
        }
    }

    @Override
    public boolean available() {
        return AwareNative.isAvailable(type);
    }

    @Override
    public Map mapFromFd(int fd, String key) {
        TreeMap<String,Object> ret = new TreeMap<>();
        // Native code fills the TreeMap, so keys come out sorted and the Gson output below keeps
        // that order; a negative return becomes null.
        if( AwareNative.mapFromFd(fd, key, ret) < 0 ){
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
