// Helper of the Baidu map/location SDK stand-ins (not an SDK class). The SDK's geocoding, POI search
// and location address lookup are online services; here they read the place list places.json from
// the class path.
package com.baidu.mapapi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaceList {
    /** A point farther than this from every place has no address. */
    public static final double MAX_DISTANCE_METRES = 50_000;

    public static final class Place {
        public final String name, address, province, city, district, street, streetNumber;
        public final LatLng location;

        Place(JSONObject o) {
            name = o.optString("name");
            address = o.optString("address");
            province = o.optString("province");
            city = o.optString("city");
            district = o.optString("district");
            street = o.optString("street");
            streetNumber = o.optString("streetNumber");
            location = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
        }

        public String fullAddress() {
            return province + city + district + address;
        }
    }

    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places == null) {
            try (InputStream in = PlaceList.class.getResourceAsStream("places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                JSONArray array = new JSONObject(out.toString(StandardCharsets.UTF_8)).getJSONArray("places");
                List<Place> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) list.add(new Place(array.getJSONObject(i)));
                places = list;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read com/baidu/mapapi/places.json", e);
            }
        }
        return places;
    }

    /** The place nearest to the point, or null when none lies within MAX_DISTANCE_METRES. */
    public static Place nearest(LatLng point) {
        Place best = null;
        double bestDistance = MAX_DISTANCE_METRES;
        for (Place p : all()) {
            double d = DistanceUtil.getDistance(point, p.location);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }
}
