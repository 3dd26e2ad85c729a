// Stand-in for the Baidu map SDK's ReverseGeoCodeResult; the SDK is not served here.
// The address is the one of the nearest place of the place list (see com.baidu.mapapi.PlaceList).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.PlaceList;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final LatLng location;
    private String address;
    private AddressComponent addressDetail;

    ReverseGeoCodeResult(LatLng location, PlaceList.Place place) {
        this.location = location;
        if (place == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        address = place.fullAddress();
        addressDetail = new AddressComponent();
        addressDetail.province = place.province;
        addressDetail.city = place.city;
        addressDetail.district = place.district;
        addressDetail.street = place.street;
        addressDetail.streetNumber = place.streetNumber;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
