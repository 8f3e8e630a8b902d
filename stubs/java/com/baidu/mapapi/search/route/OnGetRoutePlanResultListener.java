// Stand-in for the Baidu Map SDK's OnGetRoutePlanResultListener (no registry serves the SDK): where
// RoutePlanSearch answers. Not every caller takes cycling answers, so that one has a default.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);

    default void onGetBikingRouteResult(BikingRouteResult result) {
    }
}
