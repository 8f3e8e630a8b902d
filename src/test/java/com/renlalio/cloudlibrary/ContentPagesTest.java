/*
 * Robolectric tests that drive the content screens through their views and check the addresses
 * their web views load, the intents they start and the results they return. Before each test a
 * user is logged in and the Backend is started and cleared. Screens open through open, which runs
 * the whole lifecycle and then lets pending work settle. Web content is read from the shadow of
 * the view with id webview through loaded. Clicks that start work finishing later are followed by
 * Screens.waitFor polls rather than direct asserts.
 */
package com.renlalio.cloudlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.Screens;
import com.renlalio.cloudlibrary.activity.CloudPlanDetailActivity;
import com.renlalio.cloudlibrary.activity.DesignIslandActivity;
import com.renlalio.cloudlibrary.activity.FeedbackActivity;
import com.renlalio.cloudlibrary.activity.GoutongbaoActivity;
import com.renlalio.cloudlibrary.activity.GoutongbaoSeedActivity;
import com.renlalio.cloudlibrary.activity.ImageBrowserActivity;
import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.activity.MagazineActivity;
import com.renlalio.cloudlibrary.activity.MatchActivity;
import com.renlalio.cloudlibrary.activity.MeasurereferenceActivity;
import com.renlalio.cloudlibrary.activity.MyWorksActivity;
import com.renlalio.cloudlibrary.activity.UsageHelpActivity;
import com.renlalio.cloudlibrary.activity.VideoTeachingActivity;
import com.renlalio.cloudlibrary.entity.CloudPlanBean;
import com.renlalio.res.R;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The discovery page and the brand's pages, plans and communication kit of program A.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

	/**
	 * Account id put into the login string; the design page's URL is later checked to contain it.
	 */
	private static final String USER = "u100";

	@Before
	public void setUp() throws Exception {
		// Logging in happens before any screen of a test is built, with cid set to USER among the
		// &-joined key=value fields.
		YfApplication.getInstance().getCloudUser().login("cid=" + USER + "&nm=Zhang&tk=tok1&brd=sp");
		Backend.start();
		// Clearing after start keeps an earlier test's rows out of this one, so reads such as the
		// first row of matches see only this test's writes.
		Backend.clear();
	}

	/**
	 * Reads the URL last loaded into the activity's webview as recorded by Robolectric's shadow;
	 * it is null before any load, which the match test polls past.
	 */
	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * setup runs create, start, postCreate and resume, and settling afterwards lets loads begun in
	 * those callbacks finish before the caller asserts.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Screens.settle();
		return activity;
	}

	@Test
	public void theDiscoveryPageInstallsTheMagazineAndOpensItsPages() throws Exception {
		// The currentPage extra of 2 opens the home screen on the page holding the rl_hxck,
		// tv_install and rl_lc_magazine views.
		ActivityController<HomepageActivity> controller = Robolectric.buildActivity(HomepageActivity.class,
				new Intent().putExtra("currentPage", 2)).setup();
		HomepageActivity home = controller.get();
		home.findViewById(R.id.rl_hxck).performClick();
		Intent reference = shadowOf(home).getNextStartedActivity();
		assertEquals(MeasurereferenceActivity.class.getName(), reference.getComponent().getClassName());
		assertEquals(1, reference.getIntExtra("type", 0));
		// Pausing and resuming stands for coming back from the reference screen before the next
		// tap.
		controller.pause().resume();

		final TextView install = (TextView) home.findViewById(R.id.tv_install);
		install.performClick();
		// Install completes after the click returns, so the test polls until the label is visible
		// with empty text.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return install.getVisibility() == View.VISIBLE && install.getText().length() == 0;
			}
		}));
		home.findViewById(R.id.rl_lc_magazine).performClick();
		Intent magazine = shadowOf(home).getNextStartedActivity();
		assertEquals(MagazineActivity.class.getName(), magazine.getComponent().getClassName());
		MagazineActivity page = open(MagazineActivity.class, magazine);
		assertTrue(loaded(page).startsWith("file://"));
		assertTrue(new File(loaded(page).substring("file://".length())).exists());
	}

	@Test
	public void eachWebPageLoadsItsAddressOnTheBackend() {
		// The order fixes the indexes checked below: 0 is the design page, 5 the measuring
		// reference with type 2 and a cid extra.
		String[] pages = {
				loaded(open(DesignIslandActivity.class, new Intent())),
				loaded(open(FeedbackActivity.class, new Intent())),
				loaded(open(UsageHelpActivity.class, new Intent())),
				loaded(open(VideoTeachingActivity.class, new Intent())),
				loaded(open(MyWorksActivity.class, new Intent())),
				loaded(open(MeasurereferenceActivity.class, new Intent().putExtra("type", 2)
						.putExtra("cid", "C1").putExtra("caddr", "长江路1号").putExtra("loupan", "长江花园")))};
		for (String url : pages) {
			// Every page's URL must begin with the Backend's base address, Backend.url("/"); the
			// URL is also the failure message.
			assertTrue(url, url.startsWith(Backend.url("/")));
		}
		assertTrue(pages[0].contains(USER));
		assertTrue(pages[5].contains("cid=C1"));
	}

	@Test
	public void theMeasuringReferenceEncodesTheAddressOnceWhenRecreated() throws Exception {
		// Built with type 2 and an address extra, then recreated, so onCreate runs a second time
		// on the same intent.
		ActivityController<MeasurereferenceActivity> reference = Robolectric.buildActivity(MeasurereferenceActivity.class,
				new Intent().putExtra("type", 2).putExtra("cid", "C1").putExtra("caddr", "长江路1号")).setup();
		reference.recreate();
		// The address must appear URL-encoded exactly once and be followed by &; a second encoding
		// would turn each % of the first into %25 and fail the check.
		assertTrue(loaded(reference.get()).contains("addr=" + java.net.URLEncoder.encode("长江路1号", "UTF-8") + "&"));
	}

	@Test
	public void aPageThatFailsShowsItsErrorTextAndADownloadIsHandedToAViewer() {
		MagazineActivity page = open(MagazineActivity.class, new Intent());
		WebView webView = (WebView) page.findViewById(R.id.webview);
		// The page's WebViewClient is told of a load error directly, with code -1 and the URL it
		// had loaded.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -1, "failed", loaded(page));
		// After the error the page must load HTML through loadDataWithBaseURL that includes the
		// common_no_magazine text.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(page.getString(R.string.common_no_magazine)));
		// A download reported by the WebView has to start an ACTION_VIEW intent whose data is the
		// download URL itself.
		shadowOf(webView).getDownloadListener().onDownloadStart(Backend.url("/a/app/package.apk"), "", "", "", 1);
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Backend.url("/a/app/package.apk"), viewer.getDataString());
		page.onBackPressed();
		// Pressing back on this page leaves result code 3.
		assertEquals(3, shadowOf(page).getResultCode());
	}

	@Test
	public void theMatchPageReturnsTheArrangementItsPageOffers() throws Exception {
		// Opened with type match and an xtd payload; the page must send the payload to the Backend
		// and then load an address containing /room/match/page.
		final MatchActivity activity = open(MatchActivity.class,
				new Intent().putExtra("type", "match").putExtra("xtd", "<room/>"));
		// The send completes after setup, so the test polls for the loaded URL before checking the
		// stored row.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded(activity) != null && loaded(activity).contains("/room/match/page");
			}
		}));
		assertEquals("<room/>", Backend.table("matches").get(0).get("xtd"));
		// A wb:xform URL with act=download is handed to the client; the page must answer RESULT_OK
		// with the match parameter's URL in the xml extra.
		shadowOf((WebView) activity.findViewById(R.id.webview)).getWebViewClient()
				.shouldOverrideUrlLoading((WebView) activity.findViewById(R.id.webview),
						"wb:xform?act=download&match=" + Backend.url("/room/match/furn?id=1"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Backend.url("/room/match/furn?id=1"), shadowOf(activity).getResultIntent().getStringExtra("xml"));
	}

	@Test
	public void theCloudPlansOfTheRoomTypeAreListedAndOneIsShown() throws Exception {
		// Two plans in different room types; only the first matches the roomType extra given
		// below.
		plan("1", "现代卧室", "卧室", "简约,白色");
		plan("2", "北欧厨房", "厨房", "原木");
		final Activity list = open(com.renlalio.cloudlibrary.activity.CloudPlanActivity.class,
				new Intent().putExtra("cid", "C1").putExtra("roomId", "r1").putExtra("roomType", "卧室"));
		final GridView grid = (GridView) list.findViewById(R.id.cloud_plan_gridview);
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		}));
		// One item is expected, so plans of other room types are left out; the first plan's two
		// comma-separated tags give a tags array of length 2.
		assertEquals(1, grid.getAdapter().getCount());
		CloudPlanBean plan = (CloudPlanBean) grid.getAdapter().getItem(0);
		assertEquals("现代卧室", plan.getTitle());
		assertEquals(2, plan.getTags().length);

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(CloudPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity page = open(CloudPlanDetailActivity.class, detail);
		ListView pictures = (ListView) page.findViewById(R.id.listView_cloud_plan_detail_picture);
		// The detail list has three rows, the first showing the plan's title; the plan row carried
		// two comma-separated images.
		assertEquals(3, pictures.getAdapter().getCount());
		View title = pictures.getAdapter().getView(0, null, pictures);
		assertEquals("现代卧室", ((TextView) title.findViewById(R.id.textView_title)).getText().toString());
	}

	/**
	 * Adds one row to the Backend's a_cloudplans table; only id, title, rm and tags vary, while
	 * images, good and price are the same for every plan.
	 */
	private static void plan(String id, String title, String room, String tags) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("id", id);
		row.put("title", title);
		row.put("rm", room);
		row.put("tags", tags);
		row.put("images", "FF0000,00FF00");
		row.put("good", "4.2");
		row.put("price", "30");
		Backend.table("a_cloudplans").add(row);
	}

	/**
	 * Walks the kit from its two listed entries to the pictures of the first one, then into the
	 * image browser.
	 */
	@Test
	public void theCommunicationKitDownloadsASeedsPicturesAndBrowsesThem() throws Exception {
		final GoutongbaoActivity kit = open(GoutongbaoActivity.class, new Intent());
		final GridView grid = (GridView) kit.findViewById(R.id.cloud_plan_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		final View seed = grid.getAdapter().getView(0, null, grid);
		// Tapping download hides that button once the download ends, which happens later, hence
		// the poll for GONE.
		seed.findViewById(R.id.imagbtn_download).performClick();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return seed.findViewById(R.id.imagbtn_download).getVisibility() == View.GONE;
			}
		}));
		seed.performClick();
		Intent opened = shadowOf(kit).getNextStartedActivity();
		assertEquals(GoutongbaoSeedActivity.class.getName(), opened.getComponent().getClassName());

		Activity items = open(GoutongbaoSeedActivity.class, opened);
		GridView itemGrid = (GridView) items.findViewById(R.id.cloud_plan_gridview);
		// Tapping the first photo of the opened entry has to start the image browser with an
		// images extra.
		itemGrid.getAdapter().getView(0, null, itemGrid).findViewById(R.id.goutongbao_grid_item_photo).performClick();
		Intent browse = shadowOf(items).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
		List<String> images = (List<String>) browse.getSerializableExtra("images");
		assertEquals(2, images.size());
		assertTrue(new File(images.get(0).substring("file://".length())).length() > 0);

		Activity browser = open(ImageBrowserActivity.class, browse);
		// The index label counts from one over the list size, so the first of two images reads
		// 1/2, and the image view is tagged with that URL.
		assertEquals("1/2", ((TextView) browser.findViewById(R.id.image_browser_index)).getText().toString());
		assertEquals(images.get(0), browser.findViewById(R.id.image_browser).getTag());
	}
}
