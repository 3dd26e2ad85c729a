// Stand-in for the Baidu map SDK's PoiSearch (an online service there). searchInCity looks the keyword
// up in the names and addresses of the place list within the city ("深圳" or "深圳市"); the result is
// delivered later on the main thread. The SDK is not served here.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        String city = option.city == null ? "" : option.city.trim();
        if (city.endsWith("市")) city = city.substring(0, city.length() - 1);
        List<PoiInfo> found = new ArrayList<>();
        for (PlaceList.Place p : PlaceList.all()) {
            if (keyword.isEmpty() || found.size() >= option.pageCapacity) break;
            if (!p.city.startsWith(city) || !(p.district + p.name + p.address).contains(keyword)) continue;
            PoiInfo poi = new PoiInfo();
            poi.name = p.name;
            poi.address = p.city + p.district + p.address;
            poi.city = p.city;
            poi.location = p.location;
            found.add(poi);
        }
        PoiResult result = new PoiResult(found.isEmpty() ? null : found);
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
