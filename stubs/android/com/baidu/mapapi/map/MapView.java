// Stand-in for the Baidu map SDK's MapView: no tiles or rendering. A FrameLayout holding a BaiduMap,
// with the SDK's child order: 0 the map surface (a plain view), 1 a label with the centre and zoom
// (where the SDK has its logo), 2 the zoom controls. The SDK is not served here and needs native libraries.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;
import java.util.Locale;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final TextView label;

    public MapView(Context context) {
        super(context);
        View surface = new View(context);
        surface.setBackgroundColor(0xFFF2EFE9);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        ZoomControls zoom = new ZoomControls(context);
        zoom.setOnZoomInClickListener(v -> map.animateMapStatus(MapStatusUpdateFactory.zoomBy(1)));
        zoom.setOnZoomOutClickListener(v -> map.animateMapStatus(MapStatusUpdateFactory.zoomBy(-1)));
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        showStatus(map.getMapStatus());
    }

    public BaiduMap getMap() {
        return map;
    }

    void showStatus(MapStatus status) {
        label.setText(String.format(Locale.US, "%.5f, %.5f  z%.0f", status.target.latitude, status.target.longitude, status.zoom));
    }
}
