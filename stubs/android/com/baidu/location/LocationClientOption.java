// Stand-in for the Baidu location SDK's LocationClientOption; the SDK is not served here.
// Only scanSpan, onceLocation and isNeedAddress change what the LocationClient stand-in does;
// the other settings are kept or accepted without effect (there is one coordinate system here).
package com.baidu.location;

/**
 * LocationMode here has only two modes, while the Baidu SDK also offers Device_Sensors for
 * satellite-only fixes. setCoorType keeps nothing, whereas the SDK uses it to give fixes in the
 * named system, such as bd09ll or gcj02.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving }

    public enum FirstLocType { ACCURACY_IN_FIRST_LOC }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private FirstLocType firstLocType = FirstLocType.ACCURACY_IN_FIRST_LOC;
    int scanSpan;
    boolean onceLocation;
    boolean isNeedAddress;
    private boolean openGnss, locationNotify, ignoreKillProcess = true, enableSimulateGnss, needNewVersionRgc;

    public LocationMode getLocationMode() { return locationMode; }

    public void setLocationMode(LocationMode mode) { locationMode = mode; }

    public FirstLocType getFirstLocType() { return firstLocType; }

    public void setFirstLocType(FirstLocType type) { firstLocType = type; }

    public int getScanSpan() { return scanSpan; }

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public boolean isOnceLocation() { return onceLocation; }

    public void setOnceLocation(boolean once) { onceLocation = once; }

    public void setIsNeedAddress(boolean need) { isNeedAddress = need; }

    public boolean isOpenGnss() { return openGnss; }

    public void setOpenGnss(boolean open) { openGnss = open; }

    public boolean isLocationNotify() { return locationNotify; }

    public void setLocationNotify(boolean notify) { locationNotify = notify; }

    public boolean isIgnoreKillProcess() { return ignoreKillProcess; }

    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }

    public boolean isEnableSimulateGnss() { return enableSimulateGnss; }

    public void setEnableSimulateGnss(boolean enable) { enableSimulateGnss = enable; }

    public boolean isNeedNewVersionRgc() { return needNewVersionRgc; }

    public void setNeedNewVersionRgc(boolean need) { needNewVersionRgc = need; }

    public void setCoorType(String coorType) { }

    public void setIsNeedLocationDescribe(boolean need) { }

    public void setNeedDeviceDirect(boolean need) { }

    public void SetIgnoreCacheException(boolean ignore) { }

    public void setWifiCacheTimeOut(int millis) { }
}
