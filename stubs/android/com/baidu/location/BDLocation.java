// Stand-in for the Baidu location SDK's BDLocation (one location fix with its address);
// the SDK is not served here.
package com.baidu.location;

/**
 * Carries only coordinates and address parts; the Baidu SDK's BDLocation also reports fix type and
 * accuracy.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private String province, city, district, street, addrStr;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    void setAddress(String province, String city, String district, String street, String addrStr) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.addrStr = addrStr;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public String getStreet() { return street; }

    public String getAddrStr() { return addrStr; }
}
