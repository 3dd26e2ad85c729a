// Stand-in for the Baidu map SDK's PoiIndoorResult (only the type is used); the SDK is not served here.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
