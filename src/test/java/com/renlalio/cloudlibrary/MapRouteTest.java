/*
 * Robolectric tests of the map screen: a route from the current location to the customer's
 * address, the pull behaviour of the route list's BounceScrollView, and the message shown when an
 * address cannot be placed. setUp hands LocationClient a fixed fix, so each test starts from the
 * same point. The intent's gps extra carries the destination as two comma-separated numbers and
 * dest its address text. Screens.settle lets the location, route search and geocoding finish
 * before views are read.
 */
package com.renlalio.cloudlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.renlalio.Screens;
import com.renlalio.cloudlibrary.activity.MapActivity;
import com.renlalio.cloudlibrary.customview.BounceScrollView;
import com.renlalio.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The customer's address on the map and a route to it (on the map SDK stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class MapRouteTest {

	@Before
	public void setUp() {
		// Set before any MapActivity is built, so the screen's first fix is this point.
		LocationClient.setFix(new BDLocation(31.23, 121.47, 10f, "上海"));
	}

	@Test
	public void aWalkingRouteFromHereToTheCustomerIsListedAndShown() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("gps", "121.59,31.20")
				.putExtra("dest", "长江路1号").putExtra("isTemp", false)).setup().get();
		// With a known destination point the first fix searches by bus, and the list header reads
		// the destination label followed by the dest text.
		Screens.settle();
		// the known point is searched by bus at the first fix
		assertEquals(R.id.map_rb_bus, ((RadioGroup) map.findViewById(R.id.map_rg_route)).getCheckedRadioButtonId());
		assertEquals(map.getString(R.string.MapActivity_destination) + "长江路1号",
				((TextView) map.findViewById(R.id.list_mode_dest_text)).getText().toString());

		((RadioGroup) map.findViewById(R.id.map_rg_route)).check(R.id.map_rb_walk);
		// Switching the route group to walking runs a new search; one walking route is expected.
		Screens.settle();
		LinearLayout routes = (LinearLayout) map.findViewById(R.id.map_mode_list);
		assertEquals(1, routes.getChildCount());
		View route = routes.getChildAt(0);
		// Each route item is titled with the walking label plus its number counted from one, and
		// shows a non-empty distance.
		assertEquals(map.getString(R.string.MapActivity_walkving_route) + 1,
				((TextView) route.findViewById(R.id.map_routeline_item_text)).getText().toString());
		assertTrue(((TextView) route.findViewById(R.id.map_routeline_item_distance)).getText().length() > 0);

		// Tapping the route opens the slide drawer with at least one detail row.
		route.performClick();
		Screens.settle();
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_slidedrawer).getVisibility());
		assertTrue(((LinearLayout) map.findViewById(R.id.map_mode_detail)).getChildCount() > 0);
	}

	@Test
	public void aReleaseWithoutAPullLetsTheNextPullStartWhereItTouches() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("gps", "121.59,31.20")).setup().get();
		BounceScrollView list = (BounceScrollView) map.findViewById(R.id.scroll_map_mode_list);
		View content = list.getChildAt(0);
		// The views are measured and laid out by hand: content 300 pixels high inside a 100-pixel
		// list, giving a scroll range of 200.
		content.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 100, 300);
		list.layout(0, 0, 100, 100);
		// a drag in the middle of the list, then one at its top
		list.scrollTo(0, 100);
		list.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 50, 0));
		list.handleTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 50, 0));
		list.scrollTo(0, 0);
		list.handleTouch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 10, 0));
		// After scrolling to the top, a move at y 10 is the new drag's start; measuring from the
		// earlier y of 50 would count 40 pixels of movement and shift the content, so its top has
		// to stay 0.
		assertEquals(0, content.getTop());
	}

	@Test
	public void anAddressTheGeocoderCannotPlaceIsReported() {
		// An empty gps extra leaves only the dest text to place, and a place the geocoder cannot
		// find yields the cannot_confirm_coordinate toast.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("gps", "")
				.putExtra("dest", "无名路").putExtra("isTemp", true)).setup().get();
		Screens.settle();
		assertEquals(map.getString(R.string.MapActivity_cannot_confirm_coordinate), ShadowToast.getTextOfLatestToast());
	}
}
