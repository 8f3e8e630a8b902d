// Stand-in for the Baidu Map SDK's BikingRouteResult (no registry serves the SDK): the answer to a
// cycling route search, which the app never starts.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {

    BikingRouteResult(ERRORNO error) {
        super(error);
    }
}
