// Stand-in for the Baidu map SDK's BitmapDescriptor; here it only holds the drawable resource id.
// The SDK is not served here.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
