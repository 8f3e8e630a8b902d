// Stand-in for the Baidu Map SDK's BaiduMap (no registry serves the SDK): keeps the overlays, the
// own-location data and the centre that the app sets, and calls the app's listeners when the
// stand-in MapView is laid out or tapped. Nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    /** Marker taps: the stand-in map shows no markers, so none is ever reported. */
    public interface OnMarkerClickListener {
    }

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private LatLng center;
    private OnMapLoadedCallback loadedCallback;
    private OnMapClickListener clickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            myLocationData = data;
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The centre jumps at once in this stub; the real map animates to it.
        center = update.target;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void loaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    /** A tap on the view: the stand-in has no projection, so it reports the map's centre. */
    void click() {
        if (clickListener != null) {
            // Until animateMapStatus has been called the centre is null, so the listener gets a
            // null point, which the real map never passes for a tap.
            clickListener.onMapClick(center);
        }
    }
}
