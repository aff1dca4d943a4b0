/*
 * Lazily creates one shared factory that hands out data nodes. The overload taking an
 * IAwareService2 builds an AwareService2DataNode bound to that service, and the other builds a
 * NativeDataNode. getClient fetches the service from AwareServiceLocator for callers that want the
 * service-backed node.
 */
package com.intel.aware.csp.datalooper.v2;

/**
 *  Factory singleton returns data nodes based on parameter
 */
public final class DataLooperFactory {

    private static DataLooperFactory instance = null;

    private int loopCount = 0;

    private int generation = 0;

    /**
     * Synchronized so that concurrent first calls cannot each see null and create two separate
     * instances.
     */
    public static synchronized DataLooperFactory getInstance() {
        if(null == instance) {
            instance = new DataLooperFactory();
        }
        return instance;
    }

    private DataLooperFactory() {
    }

    public final DataNode createNode(String sensorName, int appType, NodeCallback listener, com.intel.aware.awareservice.IAwareService2 awareService) {
        return new AwareService2DataNode(sensorName, appType, listener, awareService);
    }

    public final DataNode createNode(String sensorName, int appType, NodeCallback listener) {
        return new NativeDataNode(sensorName, appType, listener);
    }

    public final com.intel.aware.awareservice.IAwareService2 getClient() {
        return com.intel.aware.awareservice.client.AwareServiceLocator.getAwareService2();
    }
}
