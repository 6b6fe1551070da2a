// Stands in for the AMap (Gaode) search SDK, com.amap.api.services, a web service no registry serves
// and this machine cannot reach. Searches and geocoding answer through their listeners, on the main
// thread, with nothing found.
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** The result code of a search that went through (found or not). */
    public static final int CODE_AMAP_SUCCESS = 1000;

    private final int errorCode;

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
