// Stand-in for the Baidu map SDK's GeoCodeResult (only the type is used); the SDK is not served here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
