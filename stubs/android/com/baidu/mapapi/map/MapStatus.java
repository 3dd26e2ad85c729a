// Stand-in for the Baidu map SDK's MapStatus (camera: centre and zoom level); the SDK is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Unset parts (null target, NaN zoom) keep the map's current values when applied. */
        public MapStatus build() {
            return new MapStatus(target, Float.NaN);
        }
    }
}
