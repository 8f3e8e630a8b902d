// Stand-in for the DrivingRouteOverlay of the Baidu Map demo code (overlayutil, not in any registry):
// shows a DrivingRouteLine on a BaiduMap through OverlayManager.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {

    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setData(DrivingRouteLine line) {
        routeLine = line;
    }
}
