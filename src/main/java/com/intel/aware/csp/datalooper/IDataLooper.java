package com.intel.aware.csp.datalooper;

import android.content.Context;

/**
 * Define interface of a data looper
 *
 */
public interface IDataLooper {
    /**
     * Callback to delivery events and data from data loopers
     */
    public interface Callback {

        /**
         * @param who instance of data looper
         */
        public void onStarted(IDataLooper who);

        /**
         * @param who instance of data looper
         */
        public void onStopped(IDataLooper who);

        /**
         * @param who instance of data looper
         * @param error description of error
         */
        public void onError(IDataLooper who, String error);

        /**
         * @param who instance of data looper
         * @param data data deliveried
         */
        public void onData(IDataLooper who, String data);
    }

    /**
     * starts pulling data
     * @param context application context
     * @param cb callbacks to notify related events
     * @param option the configuration option of the data looper
     * @throws java.lang.Exception general exception
     */
    public abstract void start(Context context, Callback cb, String option) throws Exception;

    /**
     * stop a looper
     */
    public abstract void stop();

    /**
     * @param tag user defined data
     */
    public abstract void setTag(Object tag);

    /**
     * @return user defined data
     */
    public abstract Object getTag();
}
