// Stand-in for the Baidu Map SDK's RoutePlanSearch (no registry serves the SDK and it needs Baidu's
// route service). It knows no roads and no public transport: a walking or driving search answers
// with one straight route between the two points (its length on the globe, its time at a steady
// walking or driving speed, one step naming both ends); a public transport search finds nothing.
// Answers arrive later on the main thread, as the service's would.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoutePlanSearch {

    private static final double EARTH_RADIUS = 6371000.0;
    /** Metres a second. */
    private static final double WALKING_SPEED = 1.2;
    private static final double DRIVING_SPEED = 10.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
        if (option.from != null && option.to != null) {
            LatLng a = option.from.location;
            LatLng b = option.to.location;
            int distance = distance(a, b);
            List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
            steps.add(new WalkingRouteLine.WalkingStep(describe(a, b)));
            // Time is the distance over the fixed speed, cut to whole seconds: 1000 m gives 833 s
            // on foot and 100 s by car.
            lines.add(new WalkingRouteLine(a, b, distance, (int) (distance / WALKING_SPEED), steps));
        }
        // A missing end gives RESULT_NOT_FOUND with an empty list; no other error is ever
        // reported.
        final WalkingRouteResult result = new WalkingRouteResult(lines.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR, lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        if (option.from != null && option.to != null) {
            LatLng a = option.from.location;
            LatLng b = option.to.location;
            int distance = distance(a, b);
            List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
            steps.add(new DrivingRouteLine.DrivingStep(describe(a, b)));
            lines.add(new DrivingRouteLine(a, b, distance, (int) (distance / DRIVING_SPEED), steps));
        }
        final DrivingRouteResult result = new DrivingRouteResult(lines.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR, lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    /**
     * The option, its city included, is never read: every transit search answers RESULT_NOT_FOUND
     * with an empty list.
     */
    public void transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult(ERRORNO.RESULT_NOT_FOUND, new ArrayList<TransitRouteLine>());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
    }

    /**
     * Only drops the listener, so answers already posted find it null and are lost.
     */
    public void destroy() {
        listener = null;
    }

    /** Great-circle distance in metres. */
    private static int distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
    }

    private static String describe(LatLng a, LatLng b) {
        return String.format(Locale.US, "%.6f,%.6f -> %.6f,%.6f", a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
