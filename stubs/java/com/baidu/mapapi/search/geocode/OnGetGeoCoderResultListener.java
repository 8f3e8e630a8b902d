// Stand-in for the Baidu Map SDK's OnGetGeoCoderResultListener (no registry serves the SDK): where
// GeoCoder answers.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
