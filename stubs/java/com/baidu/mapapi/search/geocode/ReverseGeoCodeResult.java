// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult (no registry serves the SDK): the address
// found for a place; the app asks for none.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    ReverseGeoCodeResult(ERRORNO error) {
        super(error);
    }
}
