/*
 * Shows a Baidu map with the user's position and a destination, searches walking, transit or
 * driving routes between them, and either lists the results or draws one route on the map.
 * onCreate finds the views, attaches the listeners, reads the destination from the intent and only
 * then starts location, so endPN or gCoder is already set when a fix arrives. A fix that supplies
 * a start point, a city and a way to the destination (with a geocode when only destination text is
 * given) checks the transit radio button. The button's change listener starts the search, the
 * search callbacks fill the list, and tapping a row draws that route and fills the sliding drawer
 * with its steps. isMapMode, hasRoute and routeType are shared by these handlers and decide what
 * the switch, back and navigation buttons do, while a dialog hands the two points to an installed
 * external map app.
 */
package com.renlalio.cloudlib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine.WalkingStep;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlibrary.customview.BounceScrollView;
import com.renlalio.cloudlibrary.customview.YfSlidingDrawer;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MapActivity extends BaseActivity implements OnClickListener{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	LocationClient mLocClient;
	MyLocationData locData;
	// Registered with mLocClient in openLocation; each fix it delivers sets locData, startPN and
	// city.
	public MyLocationListenner myListener = new MyLocationListenner();
	// Cleared on the first fix, so only that fix recenters the map on the user.
	boolean isFirstLoc = true;// 是否首次定位
	private String city;// 当前城市
	
	private ImageButton switchBtn;
	private LinearLayout listContent;// 路线列表
	private BounceScrollView listContainer;
	private TextView list_mode_dest_text;
	private RelativeLayout mapContainer;
	// The start comes from location fixes and the end from the gps extra or a geocode. The
	// PlanNode pair is what every route search needs, and the LatLng pair feeds the external
	// navigation intents.
	private LatLng startLatLng, endLatLng;
	private PlanNode startPN, endPN;
	//详细路线图列表
	private LinearLayout detailContent;
	private ImageButton navigation;
	private Button map_mode_loc_btn;
	// Holds the step list of the chosen route; it is made visible when a detail is filled and
	// hidden in map mode while no route is drawn.
	private YfSlidingDrawer slidingDrawer;
	private ImageView slideIndicator;

	// 搜索相关
	RoutePlanSearch mSearch = null;
	OverlayManager routeOverlay = null;
	// When false, each overlay subclass below returns null for its start and end markers.
	boolean useDefaultIcon = false;// 是否使用默认Marker规划路线
	RadioGroup group;
	// These three values are also passed unchanged as the mode parameter of the Baidu navigation
	// intent.
	private final String TRANSIT = "transit";// 公交出行
	private final String DRIVING = "driving";
	private final String WALKING = "walking";
	// Stays empty until a radio button is checked; onBackPressed and baiduNavigation both test for
	// the empty string.
	private String routeType = "";// 出行方式，公交，自驾，步行

	String dest;// 目的地文字
	// When true, the location callback only acts through gCoder by geocoding dest, so a
	// destination from the gps extra alone starts no search.
	boolean bIsTemp = false;

	public String TAG = MapActivity.class.getSimpleName();
	// Only the map-loaded callback clears it; while it is true, radio changes show a notice and
	// the list/map switch is ignored.
	private boolean isLoding;
	GeoCoder gCoder;
	// Receives geocode results for dest. A found point replaces endLatLng and endPN, is marked on
	// the map, and checks the transit button to start a search.
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				l(TAG, result.error.toString());
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				l(TAG, result == null ? "null" : result.error.toString());
				t(getString(R.string.MapActivity_8));
				return;
			}
			LatLng ll = result.getLocation();
			if (ll != null) {
				// endPN must be set before selectRadioButton, because the checked-change listener
				// reads it immediately to build the transit search.
				endLatLng = ll;
				endPN = PlanNode.withLocation(ll);
				// 显示在地图上
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidu_map_icon_gcoding);
				OverlayOptions option = new MarkerOptions()
						.position(ll)
						.icon(bitmap);
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);
				// RadioGroup calls its listener only when the checked button changes, so if
				// transit is already checked no new search starts.
				selectRadioButton(R.id.map_rb_bus);
				map_mode_loc_btn.setVisibility(View.VISIBLE);
				switchListMode();
			}else{
				t(getString(R.string.MapActivity_8));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		isSlideFinish = false;
		// Views must be found before initListener attaches to group, slidingDrawer and the map.
		initComponent();
		initListener();
		// initData runs before openLocation so that endPN or gCoder is ready before any fix can
		// reach the location listener.
		initData();
		openLocation();
	}

	private void initComponent() {
		findViewById(R.id.map_header_backbtn).setOnClickListener(this);
		navigation = (ImageButton) findViewById(R.id.btn_navigation);
		navigation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);  
                builder.setTitle(getString(R.string.MapActivity_0));
                // The dialog lists only the map apps getAllMap finds; with none it shows a message
                // and offers no items.
                final String[] mapItems = getAllMap();
                if(mapItems.length==0){
                	builder.setMessage(getString(R.string.MapActivity_1));
                }else{
                	builder.setItems(mapItems,new DialogInterface.OnClickListener(){  
					public void onClick(DialogInterface dialog, int which){  
                            // The tapped label is compared with string resources to pick the app:
                            // 0 builds the Baidu intent, 1 goes through gaodeNavigation.
                            if(mapItems[which].equals(getString(R.string.MapActivity_2))){  
                                startNavigation(0);  
                            }else if(mapItems[which].equals(getString(R.string.MapActivity_3))){  
                                startNavigation(1);  
                            }  
                        }  
                    });  
                }
                builder.create().show();  	
			}
		});
		switchBtn = (ImageButton)findViewById(R.id.map_header_switch);
		switchBtn.setOnClickListener(this);
		mapContainer = (RelativeLayout)findViewById(R.id.relative_map_slide);
		listContent = (LinearLayout)findViewById(R.id.map_mode_list);
		list_mode_dest_text = (TextView)findViewById(R.id.list_mode_dest_text);
		listContainer = (BounceScrollView)findViewById(R.id.scroll_map_mode_list);
		detailContent = (LinearLayout)findViewById(R.id.map_mode_detail);
		slidingDrawer = (YfSlidingDrawer) findViewById(R.id.map_slidedrawer);
		slideIndicator = (ImageView)findViewById(R.id.slide_layout_indicator);
		map_mode_loc_btn = (Button) findViewById(R.id.map_mode_loc_btn);
		// Hidden until a destination is known; its click handler reads locData, which a fix has
		// set by the time either path makes it visible.
		map_mode_loc_btn.setVisibility(View.GONE);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Enabled so the data passed to setMyLocationData in the location listener is drawn as the
		// position marker.
		mBaiduMap.setMyLocationEnabled(true);
		
		group = (RadioGroup) findViewById(R.id.map_rg_route);
	}

	private void initData() {

		// gps is read as "longitude,latitude", but LatLng takes latitude first. For example,
		// "116.4,39.9" gives lng 116.4 and lat 39.9, which become new LatLng(39.9, 116.4).
		String gps = getIntent().getStringExtra("gps");
		dest = this.getIntent().getStringExtra("dest");
		bIsTemp = this.getIntent().getBooleanExtra("isTemp", false);

		try {
			// If the gps extra is missing, the exception thrown here is caught, so neither endPN
			// nor gCoder is set. The location callback then starts nothing, and the radio buttons
			// only show a notice.
			if (gps.contains(",")) {
				String[] lnglat = gps.split(",");
				double lng = Double.parseDouble(lnglat[0]);// 经度
				double lat = Double.parseDouble(lnglat[1]);// 纬度
				l(TAG, getString(R.string.MapActivity_4)+ lng+getString(R.string.MapActivity_5) + lat);

				endLatLng = new LatLng(lat, lng);// 纬度, 经度
				endPN = PlanNode.withLocation(endLatLng);
				// 显示在地图上
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidu_map_icon_gcoding);
				OverlayOptions option = new MarkerOptions()
						.position(endLatLng)
						.icon(bitmap);
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);
 			} else {
				// Without a comma the gps text is not used and a GeoCoder is prepared. The geocode
				// itself waits for the location callback, which supplies the city it needs.
				l(TAG, getString(R.string.MapActivity_6));
				// 地理编码
				gCoder = GeoCoder.newInstance();
				gCoder.setOnGetGeoCodeResultListener(listener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If dest is null, string concatenation shows the text "null" after the label.
		list_mode_dest_text.setText(getString(R.string.MapActivity_7)+dest);
	}

	private void initListener() {
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				dismissWatingDialog();
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					t(getString(R.string.MapActivity_9));
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					l(TAG,getString(R.string.MapActivity_10));
					showWalkingRouteLine(result.getRouteLines());
				}
			}

			public void onGetTransitRouteResult(TransitRouteResult result) {
				dismissWatingDialog();
				// Unlike walking and driving, a failed transit search still calls
				// showTransiRouteLine(null), which switches to list mode and shows the no-route
				// row.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					t(getString(R.string.MapActivity_11));
					showTransiRouteLine(null);
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Route lines that contain a step without a type are dropped before listing.
					List<TransitRouteLine> ltr = handleTransitRouteResult(result);
					showTransiRouteLine(ltr);
				}
			}

			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				dismissWatingDialog();
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					t(getString(R.string.MapActivity_12));
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					showDrivingRouteLine(result.getRouteLines());
				}
			}

		});
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				isLoding = false;
				l(TAG,getString(R.string.MapActivity_13));
			}
		});
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning true consumes POI taps, so they have no effect here.
				return true;
			}

			@Override
			public void onMapClick(LatLng latlng) {
				// A map tap toggles the detail drawer only while a route is drawn.
				if(hasRoute){
					if(slidingDrawer.getVisibility() == View.VISIBLE){
						slidingDrawer.setVisibility(View.GONE);
					}else{
						slidingDrawer.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 事件列表
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any mode change forgets the drawn route, so switching to map mode hides the
				// drawer until a new row is tapped.
				hasRoute = false;
				// The stored user name, or "guest?" when none is stored, labels the stats event
				// sent for each mode.
				String user = YFConfig.instance().get("userName", "guest?");
				if(isLoding){
					t(getString(R.string.MapActivity_14));
				}else{
					// The dialog is shown before the start/end check. Each failing branch
					// dismisses it itself, and started searches rely on the result callbacks to
					// close it.
					showWatingDialog();
					if (checkedId == R.id.map_rb_walk) {
						routeType = WALKING;
						StatService.onEvent(MapActivity.this, "walk", user+getString(R.string.MapActivity_15), 1);
						if(startPN !=null && endPN != null){
							mSearch.walkingSearch((new WalkingRoutePlanOption())
									.from(startPN).to(endPN));
						}else{
							t(getString(R.string.MapActivity_16));
							dismissWatingDialog();
						}
					} else if (checkedId == R.id.map_rb_bus) {
						routeType = TRANSIT;
						StatService.onEvent(MapActivity.this, "bus", user+getString(R.string.MapActivity_17), 1);
						// Transit also needs the city from the last fix, which walking and driving
						// do not.
						if(startPN !=null && endPN != null && city!=null){
							mSearch.transitSearch((new TransitRoutePlanOption())
									.from(startPN).city(city).to(endPN));
						}else{
							t(getString(R.string.MapActivity_18));
							dismissWatingDialog();
						}
					} else if (checkedId == R.id.map_rb_car) {
						routeType = DRIVING;
						StatService.onEvent(MapActivity.this, "driver", user+getString(R.string.MapActivity_19), 1);
						if(startPN !=null && endPN != null ){
							mSearch.drivingSearch((new DrivingRoutePlanOption())
									.from(startPN).to(endPN));
						}else{
							t(getString(R.string.MapActivity_20));
							dismissWatingDialog();
						}
					}
				}
			}
		});
		// The indicator arrow follows the drawer: the down arrow when it opens, the up arrow when
		// it closes.
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				slideIndicator.setImageResource(R.drawable.component_radar_viewmore_down_arrow);
			}
		});

		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				slideIndicator.setImageResource(R.drawable.component_radar_viewmore_up_arrow);
			}
		});
		map_mode_loc_btn.setOnClickListener(this);
	
	}

	// Rebuilds the result list from scratch and shows list mode. Each row's click captures its own
	// line and a Bundle of formatted time, distance and title, which setHeaderInfo later puts in
	// the drawer header.
	private void showTransiRouteLine(List<TransitRouteLine> ltr) {
		listContent.removeAllViews();
        switchListMode();
		LayoutInflater li = LayoutInflater.from(this);
		if (ltr != null && ltr.size() != 0) {
			// 获取路线图居中显示
			for (final TransitRouteLine tr : ltr) {
				View v = li.inflate(R.layout.item_map_routeline, null);
				final TextView txt = (TextView) v.findViewById(R.id.map_routeline_item_text);
				final TextView time = (TextView) v.findViewById(R.id.map_routeline_item_time);
				final TextView dis = (TextView) v.findViewById(R.id.map_routeline_item_distance);
				
				// Util turns the line's seconds and metres into display text; the same strings go
				// to both the row and the Bundle.
				String duation = Util.formatSecond(tr.getDuration());
				String distance = Util.formatMeters(tr.getDistance());
				// Transit titles are built from the step instructions, not from the line's
				// position.
				String title = getTransiRoute(tr);
				final Bundle bundle = new Bundle();
				bundle.putString("time", duation);
				bundle.putString("dis", distance);
				bundle.putString("title", title);

				time.setText(duation);
				dis.setText(distance);
				txt.setText(title);

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// switchMapMode runs while hasRoute may still be false and can hide the
						// drawer; the detail method called afterwards makes it visible again.
						switchMapMode();
						
						// clear() removes the destination marker and any earlier route overlay
						// before the new overlay is drawn.
						mBaiduMap.clear();
						hasRoute=true;
						TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
						// The overlay becomes the marker click listener, so taps on its markers go
						// to it.
						mBaiduMap.setOnMarkerClickListener(overlay);
						try {
							overlay.setData(tr);
							overlay.addToMap();
							overlay.zoomToSpan();
						} catch (Exception e) {
							// If drawing fails, the method returns before the step list in the
							// drawer is rebuilt.
							return;
						}
						doTransiDetailRouteLine(tr, bundle);
					}
				});

				listContent.addView(v);
			}

		} else {
			// With no lines, a single placeholder row is shown with its time/distance area hidden,
			// and the drawer is hidden too.
			View v = li.inflate(R.layout.item_map_routeline, null);
			final TextView txt = (TextView) v.findViewById(R.id.map_routeline_item_text);
			final LinearLayout time_distance_notice=(LinearLayout)v.findViewById(R.id.time_distance_notice);
			txt.setText(getString(R.string.MapActivity_21));
			time_distance_notice.setVisibility(View.GONE);
			listContent.addView(v);
			slidingDrawer.setVisibility(View.GONE);
			hasRoute=false;
		}
	}

	// Follows the same flow as showTransiRouteLine, except that titles are numbered instead of
	// derived from steps.
	private void showDrivingRouteLine(List<DrivingRouteLine> ltr) {
        listContent.removeAllViews();
        switchListMode();
		LayoutInflater li = LayoutInflater.from(this);
		if (ltr != null && ltr.size() != 0) {
			// 获取路线图居中显示
			for (final DrivingRouteLine tr : ltr) {
				View v = li.inflate(R.layout.item_map_routeline, null);
				final TextView txt = (TextView) v.findViewById(R.id.map_routeline_item_text);
				final TextView time = (TextView) v.findViewById(R.id.map_routeline_item_time);
				final TextView dis = (TextView) v.findViewById(R.id.map_routeline_item_distance);
				
				String duation = Util.formatSecond(tr.getDuration());
				String distance = Util.formatMeters(tr.getDistance());
				final Bundle bundle = new Bundle();
				bundle.putString("time", duation);
				bundle.putString("dis", distance);
				// Titles are numbered from 1 by position in the list; for example, the second line
				// gets the prefix followed by 2.
				bundle.putString("title", getString(R.string.MapActivity_23) + (ltr.indexOf(tr) + 1));

				time.setText(duation);
				dis.setText(distance);
				txt.setText(bundle.getString("title"));

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switchMapMode();
						
						mBaiduMap.clear();
						hasRoute = true;
						DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
						mBaiduMap.setOnMarkerClickListener(overlay);
						try {
							overlay.setData(tr);
							overlay.addToMap();
							overlay.zoomToSpan();
						} catch (Exception e) {
							return;
						}
						doDrivingDetailRouteLine(tr, bundle);
					}
				});

				listContent.addView(v);
			}

		} else {
			View v = li.inflate(R.layout.item_map_routeline, null);
			final TextView txt = (TextView) v.findViewById(R.id.map_routeline_item_text);
			final LinearLayout time_distance_notice=(LinearLayout)v.findViewById(R.id.time_distance_notice);
			txt.setText(getString(R.string.MapActivity_22));
			time_distance_notice.setVisibility(View.GONE);
			listContent.addView(v);
			slidingDrawer.setVisibility(View.GONE);
			hasRoute=false;
		}
	}

	// Follows the same flow as showDrivingRouteLine, using the walking overlay and walking step
	// detail.
	private void showWalkingRouteLine(List<WalkingRouteLine> ltr) {
        listContent.removeAllViews();
        switchListMode();
		LayoutInflater li = LayoutInflater.from(this);
		if (ltr != null && ltr.size() != 0) {
			// 获取路线图居中显示
			for (final WalkingRouteLine tr : ltr) {
				View v = li.inflate(R.layout.item_map_routeline, null);
				final TextView txt = (TextView) v.findViewById(R.id.map_routeline_item_text);
				final TextView time = (TextView) v.findViewById(R.id.map_routeline_item_time);
				final TextView dis = (TextView) v.findViewById(R.id.map_routeline_item_distance);
				
				String duation = Util.formatSecond(tr.getDuration());
				String distance = Util.formatMeters(tr.getDistance());
				final Bundle bundle = new Bundle();
				bundle.putString("time", duation);
				bundle.putString("dis", distance);
				bundle.putString("title", getString(R.string.MapActivity_25) + (ltr.indexOf(tr) + 1));

				time.setText(duation);
				dis.setText(distance);
				txt.setText(bundle.getString("title"));

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switchMapMode();
						
						mBaiduMap.clear();
						hasRoute = true;
						WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
						mBaiduMap.setOnMarkerClickListener(overlay);
						try {
							overlay.setData(tr);
							overlay.addToMap();
							overlay.zoomToSpan();
						} catch (Exception e) {
							return;
						}
						doWalkingDetailRouteLine(tr, bundle);
					}
				});

				listContent.addView(v);
			}

		} else {
			View v = li.inflate(R.layout.item_map_routeline, null);
			final TextView txt = (TextView) v.findViewById(R.id.map_routeline_item_text);
			final LinearLayout time_distance_notice=(LinearLayout)v.findViewById(R.id.time_distance_notice);
			txt.setText(getString(R.string.MapActivity_24));
			time_distance_notice.setVisibility(View.GONE);
			listContent.addView(v);
			slidingDrawer.setVisibility(View.GONE);
			hasRoute=false;
		}
	}

	// Joins text pieces cut from each step instruction that contains a given marker, with a
	// separator between pieces. A line with no matching step gets an empty title.
	private String getTransiRoute(TransitRouteLine tr) {
		StringBuffer sb=new StringBuffer();
		List<TransitRouteLine.TransitStep> lts=tr.getAllStep();
		if (lts.size() > 0) {
			for (final TransitRouteLine.TransitStep ts : lts) {
				l(TAG,ts.getInstructions() + "," + ts.getStepType());
				String inst=ts.getInstructions();
				if(inst.contains(getString(R.string.MapActivity_26))){
					// The piece runs from two characters past the marker found by MapActivity_27
					// up to the first comma. For example, a marker at index 3 makes the piece
					// start at index 5.
					String traffic=inst.substring(inst.indexOf(getString(R.string.MapActivity_27))+2,inst.indexOf(","));
					if(sb.length()!=0){
						sb.append(getString(R.string.MapActivity_28));
					}
					sb.append(traffic);
				}
			}
		}
		return sb.toString();
	}

	// Fills the drawer with one row per step and totals the walking distance written in the steps'
	// text.
	private void doTransiDetailRouteLine(TransitRouteLine tr, final Bundle bundle) {
		detailContent.removeAllViews();
		slidingDrawer.setVisibility(View.VISIBLE);
		LayoutInflater li = LayoutInflater.from(this);

		// walkDist adds the distance parsed from each matching instruction. Decimal text is
		// multiplied by 1000, so both branches add in one unit.
		int walkDist=0;
		setHeaderInfo(bundle);

		List<TransitRouteLine.TransitStep> lts = tr.getAllStep();
		if (lts.size() > 0) {
			for (final TransitRouteLine.TransitStep ts : lts) {
				String wk=ts.getInstructions();
				if(wk.contains(getString(R.string.MapActivity_29))){
					if(wk.contains(getString(R.string.MapActivity_30))){
						// For example, if the cut text is "1.2", 1200 is added; in the other
						// branch, "350" adds 350.
						String sub=wk.substring(wk.indexOf(getString(R.string.MapActivity_31))+2,wk.indexOf(getString(R.string.MapActivity_32)));
						walkDist+=(int)(Double.parseDouble(sub)*1000);
					}else{
						String sub=wk.substring(wk.indexOf(getString(R.string.MapActivity_33))+2,wk.indexOf(getString(R.string.MapActivity_34)));
						walkDist+=Integer.parseInt(sub);
					}
				}
				
				View view = li.inflate(R.layout.item_map_route_detail, null);
				TextView instruc = (TextView) view.findViewById(R.id.map_routeline_item_detail);
				// Walking steps get grey text and a foot icon, while bus and subway steps share
				// the bus icon. Steps of any other type get no text or icon here.
				if (ts.getStepType() == TransitStep.TransitRouteStepType.WAKLING) {
					instruc.setTextColor(Color.GRAY);
					instruc.setText(ts.getInstructions());
					instruc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_topbar_route_foot_normal, 0, 0, 0);
				} else if (ts.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE) {
					instruc.setText(ts.getInstructions());
					instruc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_topbar_route_bus_normal, 0, 0, 0);
				} else if (ts.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY) {
					instruc.setText(ts.getInstructions());
					instruc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_topbar_route_bus_normal, 0, 0, 0);
				}

				detailContent.addView(view);
			}
			((TextView) findViewById(R.id.map_routeline_item_walking)).setText(getString(R.string.MapActivity_35)+walkDist+getString(R.string.MapActivity_36));
		}
	}

	private void doDrivingDetailRouteLine(DrivingRouteLine dr,
			final Bundle bundle) {
		detailContent.removeAllViews();
		slidingDrawer.setVisibility(View.VISIBLE);
		LayoutInflater li = LayoutInflater.from(this);

		// The header shows the Bundle values; the field below it shows the whole route distance,
		// where the transit view shows the walking total instead.
		setHeaderInfo(bundle);
		((TextView) findViewById(R.id.map_routeline_item_walking)).setText(Util
				.formatMeters(dr.getDistance()));

		List<DrivingStep> dss = dr.getAllStep();

		// Driving steps are listed without an empty check, so an empty step list just leaves the
		// drawer empty.
		for (final DrivingRouteLine.DrivingStep ds : dss) {
			View view = li.inflate(R.layout.item_map_route_detail, null);
			TextView instruc = (TextView) view
					.findViewById(R.id.map_routeline_item_detail);
			instruc.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.common_topbar_route_car_normal, 0, 0, 0);
			instruc.setText(ds.getInstructions());
			detailContent.addView(view);
		}
	}

	private void doWalkingDetailRouteLine(WalkingRouteLine wr,
			final Bundle bundle) {
		detailContent.removeAllViews();
		slidingDrawer.setVisibility(View.VISIBLE);
		LayoutInflater li = LayoutInflater.from(this);

		setHeaderInfo(bundle);
		((TextView) findViewById(R.id.map_routeline_item_walking)).setText(Util
				.formatMeters(wr.getDistance()));

		List<WalkingStep> lws = wr.getAllStep();

		// 设置步行路线详细信息
		if (lws.size() > 0) {
			for (final WalkingRouteLine.WalkingStep ws : lws) {
				View view = li.inflate(R.layout.item_map_route_detail, null);
				TextView instruc = (TextView) view.findViewById(R.id.map_routeline_item_detail);
				instruc.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_topbar_route_foot_normal, 0, 0, 0);
				instruc.setText(ws.getInstructions());
				detailContent.addView(view);
			}
		} else {
			// An empty walking step list shows a notice instead of rows.
			t(getString(R.string.MapActivity_37));
		}
	}

	// Writes the Bundle's "title", "time" and "dis" values into the header layout in the drawer;
	// these keys must match the ones the list builders put.
	private void setHeaderInfo(Bundle bundle) {
		RelativeLayout r = (RelativeLayout) findViewById(R.id.ll_map_detail_header);
		TextView header_title = (TextView) r
				.findViewById(R.id.map_routeline_item_text);
		TextView header_time = (TextView) r
				.findViewById(R.id.map_routeline_item_time);
		TextView header_distance = (TextView) r
				.findViewById(R.id.map_routeline_item_distance);
		header_title.setText(bundle.getString("title"));
		header_time.setText(bundle.getString("time"));
		header_distance.setText(bundle.getString("dis"));
	}

	// Draws the first walking line of a result directly on the map and fills the header and steps,
	// after clearing both the result list and the detail list.
	private void doWalkingRouteLine(WalkingRouteResult result) {
		detailContent.removeAllViews();
		listContent.removeAllViews();
		slidingDrawer.setVisibility(View.VISIBLE);
		hasRoute = true;
		LayoutInflater li = LayoutInflater.from(this);
		l(TAG,getString(R.string.MapActivity_38)+result.getRouteLines().size());

		// 获取路线图居中显示
		@SuppressWarnings({ "null", "unused" })
		WalkingRouteOverlay overlay = null;
		List<WalkingRouteLine> routelines = result.getRouteLines();
		// Only index 0 is used. An empty result leaves the map untouched, with both lists already
		// cleared and the drawer visible.
		if (routelines.size() >= 1) {
			switchMapMode();
			WalkingRouteLine wr = routelines.get(0);
			mBaiduMap.clear();
			overlay = new MyWalkingRouteOverlay(mBaiduMap);

			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(wr);
			overlay.addToMap();
			overlay.zoomToSpan();

			Bundle bundle = new Bundle();
			bundle.putString("time", Util.formatSecond(wr.getDuration()));
			bundle.putString("dis", Util.formatMeters(wr.getDistance()));
			bundle.putString("title", getString(R.string.MapActivity_39));
			setHeaderInfo(bundle);
			((TextView) findViewById(R.id.map_routeline_item_walking))
					.setText(Util.formatMeters(wr.getDistance()));

			List<WalkingStep> lws = wr.getAllStep();
			// 设置步行路线详细信息
			if (lws.size() > 0) {
				for (final WalkingRouteLine.WalkingStep ws : lws) {
					View view = li.inflate(R.layout.item_map_route_detail, null);
					TextView instruc = (TextView) view.findViewById(R.id.map_routeline_item_detail);
					instruc.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.common_topbar_route_foot_normal, 0, 0, 0);
					instruc.setText(ws.getInstructions());
					detailContent.addView(view);
				}
			} else {
				t(getString(R.string.MapActivity_40));
			}

		}
	}

	// Removes, in place in the result's own list, every route line that has at least one step with
	// a null type, then returns that same list.
	private List<TransitRouteLine> handleTransitRouteResult(
			TransitRouteResult result) {
		l(TAG, getString(R.string.MapActivity_41));

		List<TransitRouteLine> ltr = result.getRouteLines();
		l(TAG, getString(R.string.MapActivity_42)+ltr.size());
		List<TransitRouteLine> r = new ArrayList<TransitRouteLine>();
		for (TransitRouteLine tr : ltr) {
			List<TransitStep> lts = tr.getAllStep();
			if (lts.size() > 0) {
				for (TransitStep ts : lts) {
					if (ts.getStepType() == null) {
						// A line with several untyped steps is added to r more than once, which
						// removeAll handles the same way.
						r.add(tr);
					}
				}
			}
		}
		if (r.size() > 0) {
			ltr.removeAll(r);
		}
		l(TAG, getString(R.string.MapActivity_43)+ltr.size());
		return ltr;
	}

	// Turns GPS on and asks for bd09ll coordinates to match the map and route search. The full
	// address type lets getCity supply the city needed for transit search and geocoding.
	private void openLocation() {
		mLocClient = new LocationClient(MapActivity.this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(0);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onPause() {
		// The MapView has to follow the activity lifecycle, so pause and resume are forwarded to
		// it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// Location stops first. mMapView is nulled after its destroy, so a late fix hits the guard
		// in onReceiveLocation and returns.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
		// gCoder is created only in the no-comma branch of initData, so it may be null here.
		if(gCoder !=null){
			gCoder.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 采用位图进行导航线路显示
	 * 
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// The icon_st/icon_en markers are used only when useDefaultIcon is true; otherwise
			// null is returned for both ends.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/**
	 * 公交导航
	 */
	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// Uses the same start/end marker rule as MyWalkingRouteOverlay.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/**
	 * 驾车导航
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// Uses the same start/end marker rule as MyWalkingRouteOverlay.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is null after onDestroy, so fixes that arrive later are dropped.
			if (location == null || mMapView == null)
				return;
			locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			System.out.println("定位:经度->"+locData.longitude+",纬度:"+locData.latitude);
			// Every fix replaces the start point, so each search uses the latest position.
			startLatLng = new LatLng(location.getLatitude(),location.getLongitude());
			startPN = PlanNode.withLocation(startLatLng);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// city can be null for a fix; transit search and geocoding both need it.
			city = location.getCity();

			// Needs a start, a city and a way to the destination: a GeoCoder, or a gps destination
			// when not in temporary mode. The block runs on every fix that meets this, not only
			// the first.
			if (city != null && startPN != null && (gCoder != null || !bIsTemp && endPN != null)) {

				// In temporary mode any gps destination is ignored here; dest is geocoded, and the
				// geocode callback checks the transit button.
				if (bIsTemp) {
					if (!TextUtils.isEmpty(dest) && !TextUtils.isEmpty(city)) {
						gCoder.geocode(new GeoCodeOption().city(city).address(dest));
					}else{
						t(getString(R.string.MapActivity_44));
					}
				} else {
					// A known endPN, from the "gps" pair, triggers the transit search at once.
					if (endPN != null) {
						// If transit was already checked by an earlier fix, the radio state does
						// not change, so no new search starts.
						selectRadioButton(R.id.map_rb_bus);
						map_mode_loc_btn.setVisibility(View.VISIBLE);
						switchListMode();
					} else if (!TextUtils.isEmpty(dest)
							&& !TextUtils.isEmpty(city)) {
						gCoder.geocode(new GeoCodeOption().city(city).address(dest));
					}else{
						t(getString(R.string.MapActivity_45));
					}
				}
				
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	// True while a route overlay is drawn; it decides whether map taps toggle the drawer and
	// whether map mode keeps the drawer visible.
	private boolean hasRoute=false;
	// Starts true; the switch button and onBackPressed read it to choose the next view.
	private boolean isMapMode = true;
	
	private void toggleMap(){
		if(isMapMode){
			switchListMode();
		}else{
			switchMapMode();
		}	
	}
	// Always closes an open drawer, and also hides it when no route is drawn.
	private void switchMapMode(){
		isMapMode = true;
		mapContainer.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);
		switchBtn.setImageResource(R.drawable.topbar_view_list);
		if (!hasRoute) {
			slidingDrawer.setVisibility(View.GONE);
		}
		if(slidingDrawer.isOpened()){
			slidingDrawer.close();
		}
		
	}
	// List mode only swaps the containers and the button icon; the drawer's state is left as it
	// is.
	private void switchListMode(){
		isMapMode = false;
		mapContainer.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
		switchBtn.setImageResource(R.drawable.topbar_view_map);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.map_header_backbtn) {
			onBackPressed();
		} else if (id == R.id.map_header_switch) {
			// The list/map switch is ignored until the map has loaded.
			if(!isLoding){
				toggleMap();
			}
		} else if (id == R.id.map_mode_loc_btn) {
			// locData is set by the location listener before this button is made visible, so it is
			// not null here.
			LatLng ll = new LatLng(locData.latitude, locData.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}
	/**
     * 返回键
     */
    @Override
    public void onBackPressed() {
    	// In map mode, before any route type is chosen, back returns to the list instead of
    	// leaving the screen.
    	if(isMapMode && "".equals(routeType)){
    		switchListMode();
    	}else{
    		// When TaskActivity has no instance, it is started with CLEAR_TOP instead of finishing
    		// this activity.
    		if (null == TaskActivity.instance) {
    			l(TAG, "CLEAR_TOP push the activity top and removeall the activity above it");
                Intent intent = new Intent(this, TaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
            } else {
                super.onBackPressed();
            }
    	}
    }
	private void startNavigation(int whichMap) {  
        
        // Each case passes the current start and destination points; any other index does nothing.
        switch (whichMap) {  
        case 0:  
        	baiduNavigation(startLatLng, endLatLng);
            break;  
        case 1:
        	gaodeNavigation(startLatLng, endLatLng);
        	break;
        case 2:
        	googleNavigation(startLatLng, endLatLng);
        	break;
        default:  
            break;  
        }  
    }

	private void gaodeNavigation(LatLng startLatLng, LatLng endLatLng) {
		// Only the destination, converted by bdToGaode, goes into the URI. A malformed URI and a
		// missing app each show their own toast.
		try {
	        	LatLng destination=bdToGaode(endLatLng);
	        	Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=lcb&poiname=" + "mapdest" + "&lat=" + destination.latitude + "&lon=" + destination.longitude + "&dev=0&style=" + 2);
	        	intent.addCategory("android.intent.category.DEFAULT");
	        	intent.setPackage("com.autonavi.minimap");
	        	startActivity(intent);
	        } catch (URISyntaxException e) {
	            Toast.makeText(this, getString(R.string.MapActivity_46), Toast.LENGTH_SHORT).show();
	        } catch (ActivityNotFoundException e) {
	            Toast.makeText(this, getString(R.string.MapActivity_47), Toast.LENGTH_SHORT).show();
	        }
	}

	private void googleNavigation(LatLng startLatLng, LatLng endLatLng) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW); 
	         // q is omitted when endLatLng is null, leaving only zoom 17 and English; for example,
	         // an end of 39.9,116.4 gives q=39.9,116.4&z=17&hl=en. The coordinates are passed
	         // without conversion.
	         String url = "https://maps.google.com/maps?" 
	         	+ (endLatLng != null ? "q=" + endLatLng.latitude + "," + endLatLng.longitude + "&" : "")
	             + "z=17" 
	             + "&hl=" + "en"; 
	         Uri uri = Uri.parse(url);  
	         intent.setData(uri); 
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.MapActivity_48), Toast.LENGTH_SHORT).show();
		}
	}

	private void baiduNavigation(LatLng startLatLng, LatLng endLatLng) {
		
		try {
			String mode = "driving";// 导航方式：驾车
			
			// mode defaults to driving and otherwise takes routeType, for example "transit" after
			// a bus search.
			if(!"".equals(routeType)){
				mode=routeType;
			}
			// The URI carries both points as latlng pairs with display names: the current-position
			// label for the start and dest for the end.
			Intent intent = Intent.getIntent("intent://map/direction?" +
					"origin=latlng:"+startLatLng.latitude+","+startLatLng.longitude+",|name:" + getString(R.string.MapActivity_49) +
					"&destination=latlng:"+endLatLng.latitude+","+endLatLng.longitude+"|name:"+dest+ // 目的
					"&mode="+mode+ // 导航路线方式
					"&src=yf" +// 应用名称
					"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");	
			startActivity(intent); // 启动调用
		} catch (URISyntaxException e) {
			Toast.makeText(this, getString(R.string.MapActivity_50), Toast.LENGTH_SHORT).show();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.MapActivity_51), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 百度坐标转换为高德坐标
	 */
	private LatLng bdToGaode(LatLng latLng) {
		// Subtracts fixed offsets, converts to a radius z and an angle theta with small sine and
		// cosine corrections scaled by x_pi, then converts back to longitude and latitude. The
		// result is built latitude first.
		double x_pi = 52.35987755982988;
		double x = latLng.longitude - 0.0065, y = latLng.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lng = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new LatLng(gg_lat, gg_lng);
	}
	
	// The returned array is empty when neither package is found, which makes the dialog show a
	// message instead of items.
	private String[] getAllMap(){
		ArrayList<String> maplist = new ArrayList<String>();
		if(isInstall("com.baidu.BaiduMap")){
			maplist.add(getString(R.string.MapActivity_52));
		}
		if(isInstall("com.autonavi.minimap")){
			maplist.add(getString(R.string.MapActivity_53));
		}
		String[] s = new String[0];
		return maplist.toArray(s);
	}
	
	private boolean isInstall(String packageName){
		// Treats a package as installed when its data directory exists under /data/data.
		return new File("/data/data/"+packageName).exists();
	}

	private void selectRadioButton(int radioBtnId){
		// setChecked calls the group's change listener only if the button was not already checked,
		// and that listener starts the route search.
		RadioButton button = (RadioButton) group.findViewById(radioBtnId);
		button.setChecked(true);
	}
}
