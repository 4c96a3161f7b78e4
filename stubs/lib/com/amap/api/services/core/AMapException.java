// Stand-in for the AMap search SDK (com.amap.api.services), a geocoding server that no registry
// serves and nothing here may reach: it answers from a small local table of cities.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
