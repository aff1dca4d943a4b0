package com.intel.common;

/**
 * URLs of the cloud services. The base URL is read from the system property
 * {@value #SERVER_PROPERTY} (e.g. {@code http://127.0.0.1:8790}) on every call.
 */
public final class Settings {

    /** System property holding the base URL of the cloud services. */
    public static final String SERVER_PROPERTY = "intel.cloud.url";

    private Settings() {
    }

    private static String base() {
        String url = System.getProperty(SERVER_PROPERTY, "http://localhost:8790");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** @return The token end point */
    public static String getServerUrl() {
        return base() + "/oauth/token";
    }

    /** @return The context states end point */
    public static String getContextStatesUrl() {
        return base() + "/context/states";
    }

    /** @return The historical items end point */
    public static String getHistoricalUrl() {
        return base() + "/historical/items";
    }

    /** @return The watch service end point */
    public static String getWatchServiceUrl() {
        return base() + "/watches";
    }

    /** @return The next destinations end point of the behaviour service */
    public static String getNextDestinationsUrl() {
        return base() + "/behavior/nextdestinations";
    }

    /** @return The point of interest weights end point of the behaviour service */
    public static String getPoiWeightsUrl() {
        return base() + "/behavior/poiweights";
    }

    /** @return The prediction model end point of the behaviour service */
    public static String getPredictionModelUrl() {
        return base() + "/behavior/predictionmodel";
    }
}
