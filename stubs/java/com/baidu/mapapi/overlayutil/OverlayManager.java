// Stand-in for the route overlays of the Baidu Map demo code (overlayutil, not in any registry): a
// route on a BaiduMap. addToMap puts a marker at each end that has an icon, zoomToSpan centres the
// map between the ends. A subclass sets the route and may give the end icons.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap map;
    RouteLine<?> routeLine;

    public OverlayManager(BaiduMap map) {
        this.map = map;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * Only end markers are added in this stub; the real overlay also draws the route line and its
     * step markers.
     */
    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        BitmapDescriptor start = getStartMarker();
        if (start != null) {
            map.addOverlay(new MarkerOptions().position(routeLine.getStarting()).icon(start));
        }
        BitmapDescriptor terminal = getTerminalMarker();
        if (terminal != null) {
            map.addOverlay(new MarkerOptions().position(routeLine.getTerminal()).icon(terminal));
        }
    }

    public void zoomToSpan() {
        if (routeLine == null) {
            return;
        }
        LatLng a = routeLine.getStarting();
        LatLng b = routeLine.getTerminal();
        // Only the centre moves, to the midpoint of the ends: (30, 120) and (32, 122) give (31,
        // 121); the real overlay also zooms to fit the route.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)));
    }
}
