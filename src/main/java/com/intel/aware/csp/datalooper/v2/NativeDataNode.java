/*
 * Native backend for a DataNode. startStream creates a pipe and gives its write end to
 * AwareNative2.start together with the name, properties, shape rate and content. getFd then
 * returns the read end. stopStream stops the producer by its write end and closes both ends.
 * Availability and JSON mapping are delegated to AwareNative2.
 */
package com.intel.aware.csp.datalooper.v2;

import com.intel.aware.csp.jni.AwareNative2;
import com.intel.aware.csp.jni.AwareNativeHelper;

public final class NativeDataNode extends DataNode {
    public NativeDataNode(String name, int mode, NodeCallback handler) {
        super(name, mode, handler);
    }

    /* =============== Fields =============== */
    //==============================================================================================
    /** pipefd[0] is the read end, pipefd[1] the write end */
    private int[] pipefd = null;

    /* =============== Overriden Methods =============== */
    //==============================================================================================
    @Override
    public final void startStream() throws Exception {
        pipefd = AwareNativeHelper.pipe();
        int r = AwareNative2.start(pipefd[1], name, properties, shapeRate, 0, shapeContent);
        // On a negative result both pipe ends are closed and pipefd is nulled, so getFd keeps
        // returning null.
        if (r < 0) {
            AwareNativeHelper.close(pipefd);
            pipefd = null;
            throw new Exception("AwareNative start failed");
        }

    }

    @Override
    public final void stopStream() {
        AwareNative2.stop(pipefd[1]);
        AwareNativeHelper.close(pipefd);
        // Nulling pipefd makes getFd return null after the pipe is closed.
        pipefd = null;
    }

    @Override
    public final Integer getFd() {
        if (pipefd == null) {
            return null;
        }
        return pipefd[0];
    }

    @Override
    public final boolean isAvailable() {
        return AwareNative2.isAvailable(name);
    }

    @Override
    public final String mapFdJson(int fd, String name) {
        return AwareNative2.mapFdJson(fd, name);
    }
}
