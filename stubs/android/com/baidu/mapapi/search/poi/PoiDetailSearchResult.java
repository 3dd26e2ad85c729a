// Stand-in for the Baidu map SDK's PoiDetailSearchResult (only the type is used); the SDK is not served here.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
