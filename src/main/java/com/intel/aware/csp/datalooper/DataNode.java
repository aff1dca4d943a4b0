/*
 * Abstract handle for one named data stream polled by DataPoller. Subclasses open and read the
 * stream through start, stop, fd and the map methods. The base keeps the name, type, poll settings
 * and the Callback that receives added, removed, polled and error events. Settings come either
 * from explicit config values or from a JSON option string.
 */
package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public abstract class DataNode {
    protected final String nodeName;
    protected final int type;
    private Callback listener;
    /**
     * Defaults apply until config or configFromOption is called: rate 1, mode 0, shareCont 0.
     */
    protected int rate = 1, mode = 0, shareCont = 0;
    protected String option = null;
    protected ParcelFileDescriptor.AutoCloseInputStream inputStream;

    public static interface Callback {
        void onNodePolled(DataNode node) throws Exception;

        void onNodeAdded(DataNode node) throws Exception;

        void onNodeRemoved(DataNode node) throws Exception;

        void onError(DataNode node, String error);
    }

    public DataNode(String name, int type, DataNode.Callback listener) {
        this.nodeName = name;
        this.type = type;
        this.listener = listener;
    }

    public abstract boolean available();

    public abstract void start() throws Exception;

    public abstract void stop() throws Exception;

    public abstract void setProperty(String propString) throws Exception;

    public abstract Integer fd();

    public abstract Map mapFromFd(int fd, String keyword);

    public abstract String mapFdJson(int fd, String key);

    public void config(int rate, int mode, String opt, int shareCont) {
        this.rate = rate;
        this.mode = mode;
        this.option = opt;
        this.shareCont = shareCont;
    }

    /**
     * A null opt leaves every setting unchanged. Otherwise shCont and shRate are read with
     * defaults 0 and 1, mode is reset to 0 and the whole string is kept; for example, {"shRate":5}
     * gives rate 5 and shareCont 0. Malformed JSON is rethrown wrapped.
     */
    public void configFromOption(String opt) throws Exception {
        if (opt == null) return;
        try {
            JSONObject json = new JSONObject(opt);
            this.shareCont = json.optInt("shCont", 0);
            this.rate = json.optInt("shRate", 1);
            this.option = opt;
            this.mode = 0;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public String option() {
        return this.option;
    }

    public Callback callback() {
        return this.listener;
    }

    public InputStream stream() {
        return this.inputStream;
    }

    public String name() {
        return this.nodeName;
    }
}
