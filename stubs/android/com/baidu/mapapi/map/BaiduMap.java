// Stand-in for the Baidu map SDK's BaiduMap: no tiles or rendering. It holds the map status
// (centre/zoom), the overlays and the status listener, which it calls when the status changes.
// The SDK is not served here and needs native libraries.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private static final int REASON_DEVELOPER_ANIMATION = 3;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMapStatusChangeListener listener;
    private boolean myLocationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Like the SDK's animation, the change and the listener calls happen later on the main thread. */
    public void animateMapStatus(MapStatusUpdate update) {
        handler.post(() -> {
            MapStatus old = status;
            status = update.applyTo(old);
            view.showStatus(status);
            if (listener != null) {
                listener.onMapStatusChangeStart(old);
                listener.onMapStatusChangeStart(old, REASON_DEVELOPER_ANIMATION);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void addOverlays(List<OverlayOptions> options) {
        overlays.addAll(options);
    }

    public void clear() {
        overlays.clear();
    }
}
