package com.intel.common;

import android.content.Context;

import com.intel.aware.awareservice.client.AwareServiceLocator;

/**
 * Hands out the client of the aware services for a context.
 */
public class AwareClientProvider {

    public AwareServiceLocator getClient(Context context) {
        return new AwareServiceLocator(context);
    }
}
