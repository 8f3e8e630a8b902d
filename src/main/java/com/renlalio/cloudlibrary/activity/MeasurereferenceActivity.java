/*
 * Opens a configured reference web page for one customer inside the inherited web view, passing
 * user, customer and device details in the URL. Customer id, address, estate name and a type are
 * read from the intent or, after recreation, from the saved bundle under the same keys. With type
 * 1, which is also the default, it first requests a device location and loads the page from the
 * location callback with latitude and longitude. Other types load at once with empty coordinates.
 * The location client is stopped in onStop.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.DeviceInfo;

import java.net.URLEncoder;

/**
 * 量房助手引用
 */
public class MeasurereferenceActivity extends WebviewActivity {

    private String customerId;
    private String customerAddress;
    private String estateName;
    private int referType;
    /**
     * Created only on the type-1 path, so it stays null otherwise; onStop checks for that.
     */
    private LocationClient locationClient;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            customerId = savedInstanceState.getString("cid");
            customerAddress = savedInstanceState.getString("caddr");
            estateName = savedInstanceState.getString("loupan");
            referType = savedInstanceState.getInt("type", 1);
        } else {
            Intent intent = getIntent();
            customerId = intent.getStringExtra("cid");
            customerAddress = intent.getStringExtra("caddr");
            estateName = intent.getStringExtra("loupan");
            referType = intent.getIntExtra("type", 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cid", customerId);
        outState.putString("caddr", customerAddress);
        outState.putString("loupan", estateName);
        outState.putInt("type", referType);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        header.setLeftText(getString(R.string.common_quit));
        header.setRightText(getString(R.string.common_refresh));
        if (referType == 1) {
            setupWebView();
        } else {
            loadReferPage("", "");
        }
    }

    private void loadReferPage(String lat, String lng) {
        String address = customerAddress;
        try {
            // The address is encoded for this page only; on failure the raw value is used.
            address = URLEncoder.encode(customerAddress, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceManager pm = PreferenceManager.getInstance();
        String userName = pm.getString("userName", "");
        String region = pm.getString("userBrand", "");
        String deviceSNCode = DeviceInfo.getDeviceSn(this);
		String key_url_measurereference = pm.getConfigString(AppConstants.KEY_URL_MEASURE_REFERENCE, "");
		// The configured format string receives eight arguments in this order: user name, customer
		// id, encoded address, estate name, user brand, device serial, latitude and longitude.
		String url = String.format(key_url_measurereference ,
				userName, customerId, address, estateName,
				region,deviceSNCode,lat,lng);

        webView.loadUrl(url);
        // Records a statistics event labelled with the customer id each time the page is loaded.
        StatService.onEvent(this, "lcRefer", customerId, 1);
    }

    private void setupWebView() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location leaves the page unloaded.
                if (location == null) {
                    return;
                }
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                // Each delivered location reloads the page, with the coordinates passed as decimal
                // strings such as "31.2" and "121.5".
                loadReferPage(lat, lng);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Coordinates are requested in the bd09ll type with GPS allowed, a scan span of 0 and full
        // address detail.
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setAddrType("all");
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationClient != null) {
            // 请求关闭
            locationClient.stop();
        }
    }
}
