/*
 * Shows a route from the device's location to one destination on a Baidu map, with a list of
 * transit, walking or driving plans that can be swapped with the map and a drawer of step details.
 * The destination comes from the intent or from saved state, either as "lng,lat" under "gps" or as
 * an address under "dest". Coordinates become endNode at once, while an address is geocoded inside
 * the location callback, using the city of the fix. That city also scopes the transit search. Once
 * both endpoints exist the bus radio button is checked, and its change listener starts a
 * RoutePlanSearch whose callbacks fill modeListLayout with one row per route. Tapping a row clears
 * the map, draws that route's overlay and fills modeDetailLayout; the header button and the back
 * key switch between map and list, and the navigation button hands the endpoints to an installed
 * map app.
 */
package com.renlalio.cloudlibrary.activity;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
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
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.customview.BounceScrollView;
import com.renlalio.cloudlibrary.customview.YfSlidingDrawer;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.common.utils.LogUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lifecycle hooks from BaseActivity set up views, read the destination, start location and
 * register listeners; handleIntent reads gpsCoords, so it relies on initData having already filled
 * that field.
 */
public class MapActivity extends BaseActivity
{
	/**
	 * 返回按钮
	 */
	private FrameLayout leftContainer;
	/**
	 * 导航按钮
	 */
	private ImageButton navigationButton;
	/**
	 * 顶栏切换按钮
	 */
	private ImageButton headerSwitchButton;
	/**
	 * 路线详情抽屉
	 */
	private YfSlidingDrawer slidingDrawer;
	/**
	 * 抽屉箭头
	 */
	private ImageView drawerIndicator;

	/**
	 * 地图区域
	 */
	private RelativeLayout slideLayout;
	/**
	 * 模式切换区域
	 */
	private RadioGroup routeRadioGroup;
	/**
	 * 定位按钮用于居中显示自己的位置
	 */
	private Button locationButton;
	/**
	 * 路线列表展示框
	 */
	private LinearLayout modeListLayout;
	/**
	 * 显示路线详细
	 */
	private LinearLayout modeDetailLayout;
	/**
	 * 目的地文本
	 */
	private TextView destinationText;
	/**
	 * 路线列表的scroll
	 */
	private BounceScrollView modeListScroll;
	/**
	 * 地图主视图
	 */
	private MapView mapView;
	/**
	 * Created in initListeners and released in onDestroy; one listener serves all three travel
	 * modes, and each result is routed by its callback type.
	 */
	private RoutePlanSearch routeSearch = null;

	// 地图相关定义
	private BaiduMap baiduMap;
	/**
	 * 当前位置，BD09ll坐标
	 */
	private LatLng currentLocation;
	/**
	 * LatLng的PlanNode  
	 */
	private PlanNode startNode;
	/**
	 * 目的地
	 */
	private LatLng destLocation;
	/**
	 * LatLng的PlanNode 
	 */
	private PlanNode endNode;
	/**
	 * Last fix sent to the map. The location button reads it, and that button is made visible only
	 * on paths that run after a fix has been stored here.
	 */
	MyLocationData lastLocationData;
	/**
	 * 地址转坐标   
	 */
	private GeoCoder geoCoder;
	/**
	 * 是否显示地图
	 */
	private boolean mapShown = true;

	/**
	 * City reported by the last fix. Both the transit search and geocoding need it, so nothing is
	 * planned until a fix carries a city.
	 */
	private String city;

	/**
	 * 是否为首次定位
	 */
	private boolean firstLocation = true;
	/**
	 * 目的地
	 */
	private String destAddress;
	/**
	 * 坐标
	 */
	private String gpsCoords;
	/**
	 * 当前模式
	 */
	private String currentMode = "";

	/**
	 * Built in startLocation and stopped in onDestroy.
	 */
	private LocationClient locationClient;
	/**
	 * A single listener instance is created with the activity, so registering it in startLocation
	 * needs no extra setup.
	 */
	private LocationListener locationListener = new LocationListener();

	/**
	 * These three values are both the currentMode markers and the mode parameter sent to the Baidu
	 * map app in openBaiduMap, so they must stay in that app's vocabulary.
	 */
	private final String transitMode = "transit";
	private final String drivingMode = "driving";
	private final String walkingMode = "walking";
	/**
	 * Tag used when logging geocoding errors.
	 */
	public String TAG = MapActivity.class.getSimpleName();
	/**
	 * 是否为临时目的地
	 */
	boolean tempDestination = false;

	/**
	 * While this is true, the header toggle and the route radio buttons do nothing but show a
	 * toast; the map-loaded callback clears it.
	 */
	private boolean mapLoading;
	/**
	 * True once a route overlay is drawn. It lets a map tap toggle the detail drawer and keeps the
	 * drawer visible when showMapView runs.
	 */
	private boolean routeOverlayShown = false;
	/**
	 * Handles the forward geocode of destAddress that onReceiveLocation starts when the
	 * destination has no coordinates.
	 */
	OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener()
	{

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result)
		{
			// A null result or any error code means the address could not be placed, so no endNode
			// is set and route planning cannot start.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
			{
				LogUtil.error(TAG, result == null ? "null" : result.error.toString());
				showToast(getString(R.string.MapActivity_cannot_confirm_coordinate));
				return;
			}
			// On success the geocoded point becomes the destination, exactly as a "gps" value does
			// in handleIntent.
			LatLng location = result.getLocation();
			if (location != null)
			{
				destLocation = location;
				endNode = PlanNode.withLocation(location);
				// Marks the destination with the same icon handleIntent uses, so the map looks the
				// same whichever way the point was found.
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidu_map_icon_gcoding);
				MarkerOptions option = new MarkerOptions().position(location).icon(bitmap);
				baiduMap.addOverlay(option);
				// Checking the bus button fires the radio group listener, which runs the transit
				// search with the new endNode. If bus is already checked, no change event fires
				// and no new search starts.
				checkRouteButton(R.id.map_rb_bus); // 模拟选择公交
				locationButton.setVisibility(View.VISIBLE);
				showListView(); // 打开路线规划选择
			}
			else
			{
				showToast(getString(R.string.MapActivity_cannot_confirm_coordinate));
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
		{
			// Reverse geocoding is never requested in the shown code; this callback only logs an
			// error.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
			{
				LogUtil.error(TAG, result.error.toString());
			}
		}
	};

	/**
	 * Binds the views, wires the navigation button and turns on the map's my-location layer so
	 * that setMyLocationData in the location callback is drawn.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_map_new);
		leftContainer = (FrameLayout) findViewById(R.id.fl_left);
		navigationButton = (ImageButton) findViewById(R.id.btn_navigation);
		navigationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 选择第三方地图进行导航
				AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
				builder.setTitle(getString(R.string.MapActivity_select_map));
				// Only installed apps are offered, so the list can hold zero, one or two labels.
				final String[] items = getInstalledMapApps();
				// 没有安装任何地图
				if (items.length == 0)
				{
					// With no supported app installed the dialog shows a message and has no
					// choices.
					builder.setMessage(getString(R.string.MapActivity_no_map));
				}
				else
				{
					// The index handed to the click handler depends on which apps are installed,
					// so the handler compares the chosen label instead of using the index.
					builder.setItems(items, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							// Label 0 maps to openBaiduMap and label 1 to openGaodeMap through
							// navigateWith; any other label does nothing.
							if (items[arg1].equals(getString(R.string.common_baidu_map)))
							{
								navigateWith(0);
							}
							else if (items[arg1].equals(getString(R.string.common_gaode_map)))
							{
								navigateWith(1);
							}
						}
					});
				}

				AlertDialog mdialog = builder.create();
				mdialog.show();
			}
		});
		// Toggles between map and list; its click handler is attached in initListeners.
		headerSwitchButton = (ImageButton) findViewById(R.id.map_header_switch);

		// 地图页面
		slideLayout = (RelativeLayout) findViewById(R.id.relative_map_slide);
		// 列表框
		modeListLayout = (LinearLayout) findViewById(R.id.map_mode_list);
		// 目的地
		destinationText = (TextView) findViewById(R.id.list_mode_dest_text);
		// 外层的scroll
		modeListScroll = (BounceScrollView) findViewById(R.id.scroll_map_mode_list);
		// 详细列表
		modeDetailLayout = (LinearLayout) findViewById(R.id.map_mode_detail);

		// Holds the step-by-step detail of the tapped route. The map click listener and
		// showMapView both change its visibility.
		slidingDrawer = (YfSlidingDrawer) findViewById(R.id.map_slidedrawer);
		drawerIndicator = (ImageView) findViewById(R.id.slide_layout_indicator);

		locationButton = (Button) findViewById(R.id.map_mode_loc_btn);
		// Hidden until a destination is placed, because centring needs lastLocationData.
		locationButton.setVisibility(View.GONE);
		routeRadioGroup = (RadioGroup) findViewById(R.id.map_rg_route);

		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// Needed so the map draws the position passed to setMyLocationData.
		baiduMap.setMyLocationEnabled(true);

	}

	/**
	 * Restored state takes priority over the launching intent, so after the activity is recreated
	 * the saved "gps", "dest" and "isTemp" values are used.
	 */
	@Override
	protected void initData(Bundle savedInstanceState)
	{
		super.initData(savedInstanceState);
		// A non-null Bundle means the activity is being recreated; onSaveInstanceState wrote these
		// keys.
		Bundle bundle = savedInstanceState;
		if (bundle != null)
		{
			gpsCoords = bundle.getString("gps");
			destAddress = bundle.getString("dest");
			tempDestination = bundle.getBoolean("isTemp", false);
		}
		else
		{
			// 百度地图坐标
			Intent intent = getIntent();
			// Expected as "lng,lat" in the BD09ll system; any value without a comma makes
			// handleIntent fall back to geocoding destAddress.
			gpsCoords = intent.getStringExtra("gps");
			// 目的地名字
			destAddress = intent.getStringExtra("dest");
			tempDestination = intent.getBooleanExtra("isTemp", false);
		}

	}

	/**
	 * Saves the same three keys that initData reads, so the destination survives a configuration
	 * change.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("gps", gpsCoords);
		outState.putString("dest", destAddress);
		outState.putBoolean("isTemp", tempDestination);
	}

	/**
	 * Turns the destination into either a ready endNode or a GeoCoder that waits for the location
	 * callback, then starts locating.
	 */
	@Override
	protected void handleIntent(Intent intent)
	{
		super.handleIntent(intent);

		try
		{
			// Longitude comes first. For example, "116.40,39.90" splits into lng 116.40 and lat
			// 39.90, giving LatLng(39.90, 116.40), since LatLng takes latitude first.
			if (gpsCoords.contains(","))
			{
				String[] temp = gpsCoords.split(",");
				double lng = Double.parseDouble(temp[0]);
				double lat = Double.parseDouble(temp[1]);
				destLocation = new LatLng(lat, lng);// 目标站点
				endNode = PlanNode.withLocation(destLocation);
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidu_map_icon_gcoding);
				MarkerOptions option = new MarkerOptions().position(destLocation).icon(bitmap);
				baiduMap.addOverlay(option);
			}
			else
			{
				// geoCoder stays null on the coordinate branch; onReceiveLocation treats that null
				// as meaning the destination came as coordinates.
				geoCoder = GeoCoder.newInstance();
				geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
			}
		}
		catch (Exception e)
		{
			// A null gpsCoords or a number that fails to parse lands here, leaving endNode and
			// geoCoder null; the location callback then returns early and no route is planned.
			e.printStackTrace();
		}
		// destAddress is shown as given, even when the destination came as coordinates.
		destinationText.setText(getString(R.string.MapActivity_destination) + destAddress);

		// Location starts last, so endNode or geoCoder already exists when the first fix arrives.
		startLocation();
	}

	/**
	 * Registers click, map, search and drawer listeners. routeSearch is created here, before any
	 * radio change can call it.
	 */
	@Override
	protected void initListeners()
	{
		super.initListeners();

		leftContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// The list and map swap is blocked while mapLoading is true.
		headerSwitchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mapLoading)
				{
					toggleView();
				}
			}
		});

		locationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Re-centres on the last fix without changing the zoom.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lastLocationData.latitude, lastLocationData.longitude));
				baiduMap.animateMapStatus(u);
			}
		});

		// 初始化搜索模块,注册事件监听
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener()
		{

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result)
			{
				// The waiting dialog from the radio listener is dismissed first, so it closes on
				// success and on failure alike.
				dismissWaitingDialog();
				// Any null result or error code ends here with a toast, and the existing list is
				// left in place.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
				{
					showToast(getString(R.string.MapActivity_no_result));
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
				{
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR)
				{
					showWalkingRoutes(result.getRouteLines());
				}
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult result)
			{
				dismissWaitingDialog();
				// For transit a failure also replaces the list with a single "no bus result" row,
				// through the null branch of showTransitRoutes.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
				{
					showToast(getString(R.string.MapActivity_no_bus_result));
					showTransitRoutes(null);
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
				{
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR)
				{
					// Routes that contain a step with no type are dropped before display, and the
					// overlay and detail code never see them.
					List<TransitRouteLine> lines = removeInvalidLines(result);
					showTransitRoutes(lines);
				}
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result)
			{
				dismissWaitingDialog();
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
				{
					showToast(getString(R.string.MapActivity_no_result));
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
				{
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR)
				{
					showDrivingRoutes(result.getRouteLines());
				}
			}

			// Biking is never requested, so this callback is left empty.
			@Override
			public void onGetBikingRouteResult(BikingRouteResult arg0)
			{

			}
		});
		// Clears mapLoading once the map has finished loading.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
		{

			@Override
			public void onMapLoaded()
			{
				mapLoading = false;
			}
		});

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng arg0)
			{
				// A tap toggles the detail drawer only after a route has been drawn; before that,
				// taps are ignored.
				if (routeOverlayShown)
				{
					if (slidingDrawer.getVisibility() == View.VISIBLE) {
						slidingDrawer.setVisibility(View.GONE);
					}
					else
					{
						slidingDrawer.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0)
			{
				return true;
			}
		});

		// 选项按钮监听
		routeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			// Each check change starts a fresh search for the chosen mode. The mode is recorded
			// before the endpoints are checked, so openBaiduMap uses it even if the search cannot
			// run.
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id)
			{
				// The old overlay no longer matches the new mode, so the drawer must not come back
				// until a new route is tapped.
				routeOverlayShown = false;
				// The stored "userName" value, or "" when none is stored, is attached to each
				// statistics event.
				String userPhone = PreferenceManager.getInstance().getString("userName", "");
				if (mapLoading)
				{
					showToast(getString(R.string.MapActivity_loading_map));
				}
				else
				{
					// Each branch either starts a search, whose callback dismisses this dialog, or
					// dismisses it at once when an input is missing.
					showWaitingDialog();
					if (id == R.id.map_rb_walk)
					{
						currentMode = walkingMode;
						StatService.onEvent(MapActivity.this, "walk", userPhone, 1);
						if (startNode != null && endNode != null)
						{
							routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(startNode).to(endNode));
						}
						else
						{
							showToast(getString(R.string.MapActivity_no_walking_result));
							dismissWaitingDialog();
						}
					}
					else if (id == R.id.map_rb_bus)
					{
						currentMode = transitMode;
						StatService.onEvent(MapActivity.this, "bus", userPhone + " -> 公交路线", 1);
						// Transit search also needs a city, so without a located city the bus
						// option shows a toast even when both endpoints exist.
						if (startNode != null && endNode != null && city != null)
						{
							routeSearch.transitSearch((new TransitRoutePlanOption()).from(startNode).city(city).to(endNode));
						}
						else
						{
							showToast(R.string.MapActivity_less_params);
							dismissWaitingDialog();
						}
					}
					else if (id == R.id.map_rb_car)
					{
						currentMode = drivingMode;
						StatService.onEvent(MapActivity.this, "driver", userPhone, 1);
						if (startNode != null && endNode != null)
						{
							routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(startNode).to(endNode));
						}
						else
						{
							showToast(R.string.MapActivity_no_driving_result);
							dismissWaitingDialog();
						}
					}
				}
			}
		});

		// The arrow points down while the drawer is open and up while it is closed.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				// 展开后显示向下箭头
				drawerIndicator.setImageResource(R.drawable.component_radar_viewmore_down_arrow);
			}
		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				// 收起后显示向上箭头
				drawerIndicator.setImageResource(R.drawable.component_radar_viewmore_up_arrow);
			}
		});
	}

	/**
	 * 显示公交路线列表
	 */
	private void showTransitRoutes(List<TransitRouteLine> data)
	{
		// The old rows are removed first, so repeated searches never pile up rows from earlier
		// modes.
		modeListLayout.removeAllViews();
		// Switches to the list before filling it, so results show even when the user was on the
		// map.
		showListView();

		LayoutInflater inflater = LayoutInflater.from(this);
		// An empty list gets a single message row with its time and distance area hidden, and the
		// drawer is hidden because no route is drawn.
		if (data == null || data.size() == 0)
		{
			// 没有结果
			View child = inflater.inflate(R.layout.item_map_routeline, null);
			TextView typeTXT = (TextView) child.findViewById(R.id.map_routeline_item_text);
			LinearLayout ll = (LinearLayout) child.findViewById(R.id.time_distance_notice);
			typeTXT.setText(getString(R.string.MapActivity_no_bus_result));
			ll.setVisibility(View.GONE);
			modeListLayout.addView(child);
			slidingDrawer.setVisibility(View.GONE);
			routeOverlayShown = false;
		}
		else
		{
			// One row is built per route, in the order the search returned them.
			Iterator<TransitRouteLine> it = data.iterator();
			while (it.hasNext())
			{
				final TransitRouteLine line = it.next();
				View child = inflater.inflate(R.layout.item_map_routeline, null);
				TextView typeTXT = (TextView) child.findViewById(R.id.map_routeline_item_text);
				TextView timeTXT = (TextView) child.findViewById(R.id.map_routeline_item_time);
				TextView distanceTXT = (TextView) child.findViewById(R.id.map_routeline_item_distance);
				// Time and distance are formatted once and reused for the row and, through the
				// Bundle, for the detail header.
				String time = BusinessUtils.formatDuration(this, line.getDuration());
				String dis = BusinessUtils.formatDistance(this, line.getDistance());
				// The row title lists the lines taken, for example "12路 → 地铁2号线".
				String mode = buildBusLineSummary(line);
				// Each row gets its own Bundle captured by its click handler, so the header shows
				// the data of the tapped route.
				final Bundle bundle = new Bundle();
				bundle.putString("time", time);
				bundle.putString("dis", dis);
				bundle.putString("title", mode);
				timeTXT.setText(time);
				distanceTXT.setText(dis);

				typeTXT.setText(mode);
				child.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						showMapView();
						// clear() also removes the destination marker, so only the tapped route's
						// overlay remains on the map.
						baiduMap.clear();
						routeOverlayShown = true;
						// The overlay also becomes the marker-click handler, so taps on its
						// markers go to the overlay.
						TransitRouteOverlay overlay = new TransitOverlay(baiduMap);
						baiduMap.setOnMarkerClickListener(overlay);
						// If drawing fails the handler returns before showTransitDetail, and the
						// drawer keeps its earlier content.
						try
						{
							overlay.setData(line);
							overlay.addToMap();
							overlay.zoomToSpan();
						}
						catch (Exception e)
						{
							return;
						}
						showTransitDetail(line, bundle);
					}
				});
				modeListLayout.addView(child);
			}
		}
	}

	/**
	 * Same flow as showTransitRoutes, but the title is the driving label plus a 1-based index.
	 */
	private void showDrivingRoutes(List<DrivingRouteLine> data)
	{
		modeListLayout.removeAllViews();
		showListView();

		LayoutInflater inflater = LayoutInflater.from(this);
		if (data == null || data.size() == 0)
		{
			// 没有结果
			View child = inflater.inflate(R.layout.item_map_routeline, null);
			TextView typeTXT = (TextView) child.findViewById(R.id.map_routeline_item_text);
			LinearLayout ll = (LinearLayout) child.findViewById(R.id.time_distance_notice);
			typeTXT.setText(getString(R.string.MapActivity_no_driving_result));
			ll.setVisibility(View.GONE);
			modeListLayout.addView(child);
			slidingDrawer.setVisibility(View.GONE);
			routeOverlayShown = false;
		}
		else
		{
			Iterator<DrivingRouteLine> it = data.iterator();
			while (it.hasNext())
			{
				final DrivingRouteLine line = it.next();
				View child = inflater.inflate(R.layout.item_map_routeline, null);
				TextView typeTXT = (TextView) child.findViewById(R.id.map_routeline_item_text);
				TextView timeTXT = (TextView) child.findViewById(R.id.map_routeline_item_time);
				TextView distanceTXT = (TextView) child.findViewById(R.id.map_routeline_item_distance);

				String time = BusinessUtils.formatDuration(this, line.getDuration());
				String dis = BusinessUtils.formatDistance(this, line.getDistance());
				final Bundle bundle = new Bundle();
				bundle.putString("time", time);
				bundle.putString("dis", dis);
				// indexOf gives the 0-based position, so the second route becomes "…2".
				bundle.putString("title", getString(R.string.MapActivity_driving_route) + (data.indexOf(line) + 1));
				timeTXT.setText(time);
				distanceTXT.setText(dis);

				typeTXT.setText(bundle.getString("title"));
				child.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						showMapView();
						baiduMap.clear();
						routeOverlayShown = true;
						DrivingRouteOverlay overlay = new DrivingOverlay(baiduMap);
						baiduMap.setOnMarkerClickListener(overlay);
						try
						{
							overlay.setData(line);
							overlay.addToMap();
							overlay.zoomToSpan();
						}
						catch (Exception e)
						{
							return;
						}
						showDrivingDetail(line, bundle);
					}
				});
				modeListLayout.addView(child);
			}
		}

	}

	/**
	 * Same flow as showDrivingRoutes, using walking overlays, titles and the walking detail view.
	 */
	private void showWalkingRoutes(List<WalkingRouteLine> data)
	{
		modeListLayout.removeAllViews();
		showListView();

		LayoutInflater inflater = LayoutInflater.from(this);
		if (data == null || data.size() == 0)
		{
			// 没有结果
			View child = inflater.inflate(R.layout.item_map_routeline, null);
			TextView typeTXT = (TextView) child.findViewById(R.id.map_routeline_item_text);
			LinearLayout ll = (LinearLayout) child.findViewById(R.id.time_distance_notice);
			typeTXT.setText(getString(R.string.MapActivity_no_walking_result));
			ll.setVisibility(View.GONE);
			modeListLayout.addView(child);
			slidingDrawer.setVisibility(View.GONE);
			routeOverlayShown = false;
		}
		else
		{
			Iterator<WalkingRouteLine> it = data.iterator();
			while (it.hasNext())
			{
				final WalkingRouteLine line = it.next();
				View child = inflater.inflate(R.layout.item_map_routeline, null);
				TextView typeTXT = (TextView) child.findViewById(R.id.map_routeline_item_text);
				TextView timeTXT = (TextView) child.findViewById(R.id.map_routeline_item_time);
				TextView distanceTXT = (TextView) child.findViewById(R.id.map_routeline_item_distance);

				String time = BusinessUtils.formatDuration(this, line.getDuration());
				String dis = BusinessUtils.formatDistance(this, line.getDistance());
				final Bundle bundle = new Bundle();
				bundle.putString("time", time);
				bundle.putString("dis", dis);
				// The first walking route gets suffix 1, the second 2, and so on.
				bundle.putString("title", getString(R.string.MapActivity_walkving_route) + (data.indexOf(line) + 1));
				timeTXT.setText(time);
				distanceTXT.setText(dis);

				typeTXT.setText(bundle.getString("title"));
				child.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						showMapView();
						baiduMap.clear();
						routeOverlayShown = true;
						WalkingRouteOverlay overlay = new WalkingOverlay(baiduMap);
						baiduMap.setOnMarkerClickListener(overlay);
						try
						{
							overlay.setData(line);
							overlay.addToMap();
							overlay.zoomToSpan();
						}
						catch (Exception e)
						{
							return;
						}
						showWalkingDetail(line, bundle);
					}
				});
				modeListLayout.addView(child);
			}
		}

	}

	// 自定义OverLay
	private class TransitOverlay extends TransitRouteOverlay
	{
		/**
		 * The three overlay subclasses differ only in their base class; each hides or shows
		 * endpoint icons according to showEndpointMarkers.
		 */
		public TransitOverlay(BaiduMap arg0)
		{
			super(arg0);
		}

		/**
		 * With showEndpointMarkers false, this returns null instead of the start icon.
		 */
		@Override
		public BitmapDescriptor getStartMarker()
		{
			if (showEndpointMarkers)
			{
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker()
		{
			if (showEndpointMarkers)
			{
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}

	}

	/**
	 * Walking variant of the endpoint icon rule used by TransitOverlay.
	 */
	private class WalkingOverlay extends WalkingRouteOverlay
	{

		public WalkingOverlay(BaiduMap arg0)
		{
			super(arg0);
		}

		@Override
		public BitmapDescriptor getStartMarker()
		{
			if (showEndpointMarkers)
			{
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker()
		{
			if (showEndpointMarkers)
			{
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}

	}

	/**
	 * Driving variant of the endpoint icon rule used by TransitOverlay.
	 */
	private class DrivingOverlay extends DrivingRouteOverlay
	{

		public DrivingOverlay(BaiduMap arg0)
		{
			super(arg0);
		}

		@Override
		public BitmapDescriptor getStartMarker()
		{
			if (showEndpointMarkers)
			{
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker()
		{
			if (showEndpointMarkers)
			{
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}

	}

	/**
	 * Read by all three overlay classes; it is false and nothing in this class changes it.
	 */
	boolean showEndpointMarkers = false;

	/**
	 * Joins the vehicle names of a transit route. For each instruction containing "乘坐", the text
	 * from just after that two-character word up to the first ASCII comma is taken. For example,
	 * "乘坐12路,经过3站" gives "12路".
	 */
	private String buildBusLineSummary(TransitRouteLine line)
	{
		// Stays empty when no step contains "乘坐", so the row title is then blank.
		StringBuffer sb = new StringBuffer();
		List<TransitStep> steps = line.getAllStep();
		if (steps.size() > 0)
		{
			for (TransitStep step : steps)
			{
				String instru = step.getInstructions();
				if (instru.contains("乘坐"))
				{
					String temp = instru.substring(instru.indexOf("乘坐") + 2, instru.indexOf(","));
					// The arrow goes only between names, never before the first one.
					if (sb.length() != 0)
					{
						sb.append(" → ");
					}
					sb.append(temp);

				}
			}
		}
		return sb.toString();
	}

	/**
	 * 显示路线
	 */
	private void showTransitDetail(TransitRouteLine line, Bundle bundle)
	{
		// Old steps are cleared and the drawer is shown before the rows are added, so it always
		// shows only the tapped route.
		modeDetailLayout.removeAllViews();
		slidingDrawer.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		fillDetailHeader(bundle);
		List<TransitStep> steps = line.getAllStep();
		if (steps.size() > 0)
		{
			Iterator<TransitStep> it = steps.iterator();
			// Total walking in metres, summed from the step texts and shown below the step list.
			int walkingDis = 0;
			while (it.hasNext())
			{
				TransitStep step = it.next();
				String instru = step.getInstructions();
				// The distance is read from the text. "步行1.2公里,…" adds 1200 and "步行500米,…" adds
				// 500, so a route with both walks shows 1700 metres.
				if (instru.contains("步行"))
				{
					if (instru.contains("公里"))
					{
						String temp = instru.substring(instru.indexOf("步行") + 2, instru.indexOf("公里,"));
						walkingDis += (int) (Double.parseDouble(temp) * 1000);
					}
					else
					{
						String temp = instru.substring(instru.indexOf("步行") + 2, instru.indexOf("米,"));
						walkingDis += Integer.parseInt(temp);
					}
				}
				View child = inflater.inflate(R.layout.item_map_route_detail, null);
				TextView detailTXT = (TextView) child.findViewById(R.id.map_routeline_item_detail);
				// Walking steps get grey text and a foot icon. Bus and subway steps share the bus
				// icon, and steps of other types get no icon.
				if (step.getStepType() == TransitStep.TransitRouteStepType.WAKLING)
				{
					// 步行情况
					detailTXT.setTextColor(Color.GRAY);
					detailTXT.setText(step.getInstructions());
					detailTXT.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_topbar_route_foot_normal, 0, 0, 0);
				}
				else if (step.getStepType() == TransitStep.TransitRouteStepType.BUSLINE)
				{
					// 公交情况
					detailTXT.setText(step.getInstructions());
					detailTXT.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_topbar_route_bus_normal, 0, 0, 0);
				}
				else if (step.getStepType() == TransitStep.TransitRouteStepType.SUBWAY)
				{
					// 地铁情况
					detailTXT.setText(step.getInstructions());
					detailTXT.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_topbar_route_bus_normal, 0, 0, 0);
				}

				modeDetailLayout.addView(child);

			}
			// The walking total is written only when the route has steps; otherwise the label
			// keeps its previous text.
			TextView walkDis = (TextView) findViewById(R.id.map_routeline_item_walking);
			walkDis.setText(getString(R.string.MapActivity_walkving) + walkingDis + getString(R.string.MapActivity_meter));
		}
	}

	/**
	 * 显示路段情况
	 */
	private void showDrivingDetail(DrivingRouteLine line, Bundle bundle)
	{
		// Here the header's second line shows the total driving distance rather than a walking
		// sum.
		modeDetailLayout.removeAllViews();
		slidingDrawer.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		fillDetailHeader(bundle);
		// The view under the walking id is reused to show the route's total distance.
		TextView walkDis = (TextView) findViewById(R.id.map_routeline_item_walking);
		String dis = BusinessUtils.formatDistance(this, line.getDistance());
		walkDis.setText(dis);
		Iterator<DrivingStep> it = line.getAllStep().iterator();
		while (it.hasNext())
		{
			DrivingStep step = it.next();
			View child = inflater.inflate(R.layout.item_map_route_detail, null);
			TextView detailTXT = (TextView) child.findViewById(R.id.map_routeline_item_detail);
			detailTXT.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_topbar_route_car_normal, 0, 0, 0);
			detailTXT.setText(step.getInstructions());
			modeDetailLayout.addView(child);
		}
	}

	/**
	 * 显示步行路段
	 */
	private void showWalkingDetail(WalkingRouteLine line, Bundle bundle)
	{
		// Same layout as the driving detail. A route with no steps gets a toast instead of rows.
		modeDetailLayout.removeAllViews();
		slidingDrawer.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		fillDetailHeader(bundle);
		TextView walkDis = (TextView) findViewById(R.id.map_routeline_item_walking);
		String dis = BusinessUtils.formatDistance(this, line.getDistance());
		walkDis.setText(dis);
		List<WalkingStep> steps = line.getAllStep();
		if (steps.size() > 0)
		{
			Iterator<WalkingStep> it = steps.iterator();
			while (it.hasNext())
			{
				WalkingStep step = it.next();
				View child = inflater.inflate(R.layout.item_map_route_detail, null);
				TextView detailTXT = (TextView) child.findViewById(R.id.map_routeline_item_detail);
				detailTXT.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_topbar_route_foot_normal, 0, 0, 0);
				detailTXT.setText(step.getInstructions());
				modeDetailLayout.addView(child);
			}
		}
		else
		{
			showToast(R.string.MapActivity_not_need_navigate);
		}
	}

	/**
	 * Looks up the header through the activity, so it must sit in the current layout; the "title",
	 * "time" and "dis" keys are the ones the list builders put in each row's Bundle.
	 */
	private void fillDetailHeader(Bundle bundle)
	{
		RelativeLayout header = (RelativeLayout) findViewById(R.id.ll_map_detail_header);
		TextView typeTXT = (TextView) header.findViewById(R.id.map_routeline_item_text);
		TextView timeTXT = (TextView) header.findViewById(R.id.map_routeline_item_time);
		TextView distanceTXT = (TextView) header.findViewById(R.id.map_routeline_item_distance);
		typeTXT.setText(bundle.getString("title"));
		timeTXT.setText(bundle.getString("time"));
		distanceTXT.setText(bundle.getString("dis"));
	}

	/**
	 * Removes from the list that getRouteLines returned, and returns that same list, every route
	 * with at least one step whose type is null.
	 */
	private List<TransitRouteLine> removeInvalidLines(TransitRouteResult result)
	{
		List<TransitRouteLine> lines = result.getRouteLines();
		List<TransitRouteLine> removes = new ArrayList<TransitRouteLine>();
		Iterator<TransitRouteLine> it = lines.iterator();
		while (it.hasNext())
		{
			TransitRouteLine line = it.next();
			List<TransitStep> steps = line.getAllStep();
			if (steps.size() > 0)
			{
				Iterator<TransitStep> ies = steps.iterator();
				while (ies.hasNext())
				{
					TransitStep sp = ies.next();
					// A route with two untyped steps is added twice, and removeAll still removes
					// it once from lines.
					if (sp.getStepType() == null)
					{
						removes.add(line);
					}
				}
			}
		}
		// removeAll runs only when something was marked, so a clean result list is returned as it
		// is.
		if (removes.size() > 0)
		{
			lines.removeAll(removes);
		}
		return lines;
	}

	/**
	 * Receives fixes from locationClient. Each fix updates the blue dot, startNode and city, and
	 * then continues with whichever destination step is pending.
	 */
	public class LocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// After onDestroy sets mapView to null, a late fix is ignored instead of touching the
			// destroyed map.
			if (location == null || mapView == null)
			{
				return;
			}
			// Accuracy and position come from the fix, while direction is always 100.
			lastLocationData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(lastLocationData);
			currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
			startNode = PlanNode.withLocation(currentLocation);
			// Only the first fix moves the camera, so later fixes do not pull the map away from
			// where the user has scrolled.
			if (firstLocation)
			{
				firstLocation = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
				baiduMap.animateMapStatus(u);
			}
			city = location.getCity();
			// Without a city the transit search and geocoding cannot be scoped, so the callback
			// stops here. geoCoder is null whenever "gps" held coordinates; then only a
			// destination that is not temporary goes on, to the transit search for endNode.
			if (city == null || startNode == null || geoCoder == null && (tempDestination || endNode == null))
			{
				// 没有城市信息不能区分
				return;
			}

			// A temporary destination is always geocoded from destAddress; the guard above has
			// already ensured that geoCoder exists.
			if (tempDestination)
			{
				// 临时目的地，需按地址解析坐标
				if (TextUtils.isEmpty(destAddress) || TextUtils.isEmpty(city))
				{
					showToast(R.string.MapActivity_address_empty);
					return;
				}
				// The result arrives in geoCoderListener, which sets endNode and starts the
				// transit search.
				geoCoder.geocode(new GeoCodeOption().city(city).address(destAddress));
			}
			else
			{
				// Coordinates from "gps" already gave endNode, so the bus search can start at
				// once.
				if (endNode != null)
				{
					checkRouteButton(R.id.map_rb_bus);
					locationButton.setVisibility(View.VISIBLE);
					showListView(); // 打开路线规划选择
				}
				else
				{
					// Reached only with geoCoder set and no endNode, meaning the destination came
					// as an address.
					if (!TextUtils.isEmpty(destAddress) && !TextUtils.isEmpty(city))
					{
						geoCoder.geocode(new GeoCodeOption().city(city).address(destAddress));
						return;
					}
					else
					{
						showToast(R.string.MapActivity_address_empty);
						return;
					}
				}

			}

		}
	}

	/**
	 * 开始定位
	 */
	private void startLocation()
	{
		// A new client is made each time this runs; onDestroy stops only the last one.
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll matches the map's coordinate system, so fixes, "gps" values and route nodes share
		// one system.
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		// 可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
		option.setAddrType("all");
		// 可选，设置返回的位置信息中是否包含地址信息
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	protected void onPause()
	{
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView. onResume
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Each release step runs in order inside one try, so a failure in one step skips the ones
		// after it and is only logged.
		super.onDestroy();
		try
		{
			locationClient.stop();
			baiduMap.setMyLocationEnabled(false);
			mapView.onDestroy();
			// Nulling mapView makes any later location callback return at its first check.
			mapView = null;
			routeSearch.destroy();
			if (geoCoder != null)
			{
				geoCoder.destroy();
			}
		}
		catch (Exception e)
		{
			LogUtil.debug("MapActivity", e.getMessage() + "");
		}
	}

	/**
	 * 实现切换
	 */
	private void toggleView()
	{
		if (mapShown)
		{
			showListView();
		}
		else
		{
			showMapView();
		}
	}

	/**
	 * Shows the map, hides the list and closes the drawer. The drawer itself stays visible only
	 * while a route overlay is drawn.
	 */
	private void showMapView()
	{
		mapShown = true;
		slideLayout.setVisibility(View.VISIBLE);
		modeListScroll.setVisibility(View.GONE);
		headerSwitchButton.setImageResource(R.drawable.topbar_view_list);
		if (!routeOverlayShown)
		{
			slidingDrawer.setVisibility(View.GONE);
		}
		// Closing the drawer means returning to the map never leaves it open over the map.
		if (slidingDrawer.isOpened())
		{
			slidingDrawer.close();
		}
	}

	/**
	 * Only swaps visibility and the header icon; the list content is built by the show…Routes
	 * methods.
	 */
	private void showListView()
	{
		mapShown = false;
		slideLayout.setVisibility(View.GONE);
		modeListScroll.setVisibility(View.VISIBLE);
		headerSwitchButton.setImageResource(R.drawable.topbar_view_map);
	}

	@Override
	public void onBackPressed()
	{
		// From the list, back returns to the map; only from the map does back leave the activity.
		if (mapShown)
		{
			super.onBackPressed();
		}
		else
		{
			showMapView();
		}
	}

	/**
	 * 运行第三方App
	 */
	private void navigateWith(int index)
	{
		// 0 and 1 match the two labels offered in the navigation dialog.
		switch (index)
		{
			case 0: // 百度
				openBaiduMap(currentLocation, destLocation);
				break;
			case 1: // 高德
				openGaodeMap(currentLocation, destLocation);
				break;
			case 2: // 谷歌
				openGoogleMap(currentLocation, destLocation);
				break;
			default:
				break;
		}
	}

	/**
	 * 启动高德
	 * @param currentLocation 当前坐标
	 * @param destLocation 目的地坐标
	 */
	private void openGaodeMap(LatLng currentLocation, LatLng destLocation)
	{
		// Opens the app in package com.autonavi.minimap with a navi URI built from the
		// destination. The current location is not used, because that URI carries only the end
		// point.
		try
		{
			// The destination is held in BD09ll, so it is converted before being passed to that
			// app.
			LatLng latLng = convertToGaodeCoord(destLocation);
			Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=lcb&poiname=destination&lat=" + latLng.latitude + "&lon=" + latLng.longitude + "&dev=0&style=2");
			intent.addCategory("android.intent.category.DEFAULT");
			// Restricting the intent to that package means a missing app raises
			// ActivityNotFoundException, which shows the uninstall toast.
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);
		}
		catch (URISyntaxException e)
		{
			showToast(R.string.MapActivity_fail_use_gaode);
		}
		catch (ActivityNotFoundException a)
		{
			showToast(R.string.MapActivity_gaode_uninstall);
		}
	}

	/**
	 * 启动谷歌地图
	 * @param currentLocation 当前坐标
	 * @param destLocation 目的地坐标
	 */
	private void openGoogleMap(LatLng currentLocation, LatLng destLocation)
	{
		// Opens a fixed map link through ACTION_VIEW; the current and destination points are not
		// used.
		try
		{
			Intent intent = new  Intent(Intent.ACTION_VIEW);   
			intent.setData(Uri.parse("https://maps.google.com/maps?q=31.207149,121.593086&z=17&hl=en"));
			startActivity(intent);
		}
		catch (ActivityNotFoundException a)
		{
			showToast(R.string.MapActivity_googlemap_uninstall);
		}
	}

	/**
	 * 启动百度地图
	 * @param currentLocation 当前坐标
	 * @param destLocation 目的地坐标
	 */
	private void openBaiduMap(LatLng currentLocation, LatLng destLocation)
	{
		// Builds a direction intent URI that names both endpoints by latitude and longitude and
		// labels the destination with destAddress.
		try
		{
			String mode;
			// Before any radio button has been chosen, currentMode is "" and driving is used.
			if ("".equals(currentMode))
			{
				mode = drivingMode;
			}
			else
			{
				mode = currentMode;
			}
			// Both points are sent as latitude then longitude, and the URI names the target
			// package, so a missing app raises ActivityNotFoundException.
			Intent intent = Intent.getIntent("intent://map/direction?" + "origin=latlng:" + currentLocation.latitude + "," + currentLocation.longitude + "|name:" + "当前位置" + "&destination=latlng:" + destLocation.latitude + "," + destLocation.longitude + "|name:" + destAddress + "&mode=" + mode + "&src=yf#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(intent);
		}
		catch (URISyntaxException e)
		{
			showToast(R.string.MapActivity_baidumap_use_fail);
		}
		catch (ActivityNotFoundException e)
		{
			showToast(R.string.MapActivity_baidumap_uninstall);
		}
	}

	/**
	 * 百度BD09坐标转高德GCJ-02坐标
	 */
	private LatLng convertToGaodeCoord(LatLng latLng)
	{
		// Removes the fixed BD09 offset of 0.0065 in longitude and 0.006 in latitude. The point is
		// then treated in polar form, with a small sine correction to the radius and a small
		// cosine correction to the angle.
		double x = latLng.longitude - 0.0065, y = latLng.latitude - 0.006;
		// 52.35987755982988 = PI * 3000 / 180
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
		// The corrections are small, at most 0.00002 degrees in radius and 0.000003 radians in
		// angle.
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
		// LatLng takes latitude first, so sin θ gives latitude and cos θ gives longitude.
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}

	/**
	 * 根据当前安装的地图类型显示
	 */
	private String[] getInstalledMapApps()
	{
		// Baidu is added before the other app, so when both are installed the labels appear in
		// that order.
		ArrayList<String> apps = new ArrayList<String>();
		if (FileSizeFormatter.isPackageInstalled("com.baidu.BaiduMap"))
		{
			apps.add(getString(R.string.common_baidu_map));
		}

		if (FileSizeFormatter.isPackageInstalled("com.autonavi.minimap"))
		{
			apps.add(getString(R.string.common_gaode_map));
		}
		// An empty list gives a zero-length array, which makes the dialog show its "no map"
		// message.
		return apps.toArray(new String[] {});
	}

	/**
	 * 选择出行方式
	 */
	private void checkRouteButton(int id)
	{
		// Checking the button through the group fires the change listener, which is how the code
		// starts a route search without a user tap.
		RadioButton checkTarget = (RadioButton) routeRadioGroup.findViewById(id);
		checkTarget.setChecked(true);
	}
}
