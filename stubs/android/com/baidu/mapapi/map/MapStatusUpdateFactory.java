// Stand-in for the Baidu map SDK's MapStatusUpdateFactory; the SDK is not served here.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status, 0);
    }

    static MapStatusUpdate zoomBy(float delta) {
        return new MapStatusUpdate(null, delta);
    }
}
