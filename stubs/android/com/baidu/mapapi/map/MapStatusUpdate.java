// Stand-in for the Baidu map SDK's MapStatusUpdate (a camera change); the SDK is not served here.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final float zoomDelta;

    MapStatusUpdate(MapStatus status, float zoomDelta) {
        this.status = status;
        this.zoomDelta = zoomDelta;
    }

    MapStatus applyTo(MapStatus current) {
        float zoom = status != null && !Float.isNaN(status.zoom) ? status.zoom : current.zoom + zoomDelta;
        return new MapStatus(status != null && status.target != null ? status.target : current.target,
                Math.max(4f, Math.min(21f, zoom)));
    }
}
