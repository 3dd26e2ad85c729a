// Stand-in for the Baidu map SDK's PoiDetailResult (only the type is used); the SDK is not served here.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
