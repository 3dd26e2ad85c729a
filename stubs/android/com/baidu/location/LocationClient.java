// Stand-in for the Baidu location SDK's LocationClient; the SDK is not served here and needs native
// libraries. The device position is the Java system property device.location ("lat,lng", default
// 22.5431,113.9298 in Shenzhen Nanshan); its address is the one of the nearest place of the place list.
// start() delivers a fix to the registered listeners on the main thread, then again every scanSpan ms
// (scanSpan >= 1000 and not onceLocation) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.PlaceList;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    static volatile boolean agreePrivacy;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable deliver = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() { return option; }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private void deliver() {
        if (!started) return;
        BDLocation location = currentLocation();
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
        if (!started) return;
        if (!option.onceLocation && option.scanSpan >= 1000) handler.postDelayed(deliver, option.scanSpan);
        else started = false;
    }

    private BDLocation currentLocation() {
        String[] parts = System.getProperty("device.location", "22.5431,113.9298").split(",");
        BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        PlaceList.Place place = option.isNeedAddress
                ? PlaceList.nearest(new LatLng(location.getLatitude(), location.getLongitude())) : null;
        if (place != null) location.setAddress(place.province, place.city, place.district, place.street, place.fullAddress());
        return location;
    }
}
