// Stand-in for the Baidu map SDK's OverlayOptions (base of the overlay descriptions); the SDK is not served here.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
