// Stand-in for the TransitRouteOverlay of the Baidu Map demo code (overlayutil, not in any registry):
// shows a TransitRouteLine on a BaiduMap through OverlayManager.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends OverlayManager {

    public TransitRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setData(TransitRouteLine line) {
        routeLine = line;
    }
}
