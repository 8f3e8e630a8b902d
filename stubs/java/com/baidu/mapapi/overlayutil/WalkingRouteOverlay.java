// Stand-in for the WalkingRouteOverlay of the Baidu Map demo code (overlayutil, not in any registry):
// shows a WalkingRouteLine on a BaiduMap through OverlayManager.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends OverlayManager {

    public WalkingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setData(WalkingRouteLine line) {
        routeLine = line;
    }
}
