/*
 * Checks Program B's start: the home screen, the move from there to the customer list and on to
 * LoginActivity, the values a login leaves in YFConfig and in the login history database, the
 * update offer, and the XML-to-JSON helpers. setUp seeds fresh data for every test. The login
 * helper types both fields, presses the button and settles, so each test can check the toast or
 * the finishing state straight after. Results passed between screens are handed over with
 * receiveResult.
 */
package com.renlalio.cloudappyf;

import static com.renlalio.Screens.next;
import static com.renlalio.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renlalio.cloudappyf.activity.BochuLoginActivity;
import com.renlalio.cloudappyf.activity.HomeActivity;
import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.db.LoginDBManger;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.YFConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Program B's start, home screen and login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class ProgramBStartTest {

	@Before
	public void setUp() throws Exception {
		// isTemCLient is static, so it is reset to keep an earlier test from changing which client
		// path runs.
		Global.isTemCLient = false;
		DemoData.seed();
	}

	/**
	 * Types the user and password, presses login and settles, then returns the same activity so
	 * that checks can follow at once.
	 */
	private Activity login(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		settle();
		return login;
	}

	@Test
	public void startsAtHomeAndLogsInFromTheCustomerList() {
		Activity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Lets the home screen's loading finish before the recommend list is read.
		settle();
		// the recommended pictures of the stand-in fill the gallery and its cache list
		assertEquals(2, FileUtil.getRecommendList().size());

		home.findViewById(R.id.home_btn_lcb).performClick();
		Activity task = next(home);
		assertTrue(task instanceof TaskActivity);
		// With no user logged in, the task list at once starts LoginActivity, and this test opens
		// that login screen from the intent.
		Intent toLogin = shadowOf(task).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		Activity login = com.renlalio.Screens.start(toLogin);

		login(login, DemoData.USER, "wrong");
		assertEquals("用户名或者密码输入有误", ShadowToast.getTextOfLatestToast());
		// A failed login must leave userToken empty.
		assertEquals("", YFConfig.instance().get("userToken", ""));

		login(login, DemoData.USER, DemoData.PASSWORD);
		assertTrue(login.isFinishing());
		// A good login finishes the screen with R.string.login as its result code.
		assertEquals(R.string.login, shadowOf(login).getResultCode());
		assertEquals(DemoData.USER, YFConfig.instance().get("userName", ""));
		assertEquals("王设计", YFConfig.instance().get("usernm", ""));
		assertTrue(YFConfig.instance().get("userToken", "").length() > 0);
		// queryName shows that the user was written to the local login history.
		assertTrue(new LoginDBManger(login).queryName(DemoData.USER));

		// back in the list, the customers come from the stand-in
		shadowOf(task).receiveResult(toLogin, R.string.login, null);
		settle();
		assertEquals(3, TaskActivity.getLocalCustomers().size());
	}

	@Test
	public void aSecondLaunchOpensTheTappedCachedPicture() {
		// The first launch fills the picture cache; the second home screen is the one whose
		// gallery is tapped.
		org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup();
		settle();
		Activity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		com.renlalio.cloudlib.view.DynamicGallery gallery = (com.renlalio.cloudlib.view.DynamicGallery) home.findViewById(R.id.dgallery);
		// Tapping position 1 opens ViewFocusActivity with that picture's CloudId.
		gallery.performItemClick(null, 1, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(com.renlalio.cloudlib.activity.ViewFocusActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("9", opened.getStringExtra("CloudId"));
	}

	@Test
	public void theLoginHistoryFillsInAKnownUser() {
		Activity first = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first successful login stores the user and the password in the history.
		login(first, DemoData.USER, DemoData.PASSWORD);
		Activity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("de");
		android.widget.ListView history = (android.widget.ListView) login.findViewById(R.id.lv_histroy);
		// Typing part of a name shows the history list; choosing its first entry fills in the
		// stored password.
		assertEquals(android.view.View.VISIBLE, history.getVisibility());
		shadowOf(history).performItemClick(0);
		assertEquals(DemoData.PASSWORD, ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		// the other login screen of the program opens too
		org.robolectric.Robolectric.buildActivity(BochuLoginActivity.class).setup();
	}

	@Test
	public void theHistoryKeepsNoPasswordThatWasNotToBeSaved() {
		Activity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.CheckBox) login.findViewById(R.id.login_savePassword)).setChecked(false);
		login(login, DemoData.USER, DemoData.PASSWORD);
		assertTrue(login.isFinishing());
		assertEquals("", new LoginDBManger(login).query(DemoData.USER).get(0).getDr_PW());
	}

	@Test
	public void aNewerVersionIsOfferedAtTheStart() {
		// A version row in the Backend makes the home screen offer an update at start; accepting
		// it opens the row's url.
		DemoData.row("appyf_versions", "name", "2.0", "url", "http://127.0.0.1:18080/appyf/app.apk", "desc", "新的量房报告");
		Activity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("http://127.0.0.1:18080/appyf/app.apk", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void emptyFieldsAreRefused() {
		Activity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each empty field gets its own toast, and the screen stays open after both tries.
		login(login, "", DemoData.PASSWORD);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		login(login, DemoData.USER, "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void xmlAnswersBecomeJson() throws Exception {
		// A single child element becomes a JSONObject, while repeated siblings with the same tag
		// become a JSONArray, so index 1 is the second case.
		JSONObject one = Utils.xml2JSON("<root><case><id>1</id></case></root>").getJSONObject("root");
		assertEquals("1", one.getJSONObject("case").getString("id"));
		JSONObject two = Utils.xml2JSON("<root><case><id>1</id></case><case><id>2</id></case></root>").getJSONObject("root");
		assertEquals("2", two.getJSONArray("case").getJSONObject(1).getString("id"));
		// An attribute becomes a key of its element's object, and the element's text goes under
		// content.
		JSONObject attr = Utils.xml2JSON("<string name=\"BRAND_ID\">yf</string>").getJSONObject("string");
		assertEquals("BRAND_ID", attr.getString("name"));
		assertEquals("yf", attr.getString("content"));
		// An empty element maps to an empty string, and text that is not XML gives null instead of
		// throwing.
		assertEquals("", Utils.xml2JSON("<list/>").get("list"));
		assertNull(Utils.xml2JSON("not xml <"));
		// nested elements become bundles under their own tags
		android.os.Bundle b = com.renlalio.common.DataContextBuilder.newXmlDomDC(new java.io.ByteArrayInputStream(
				"<root><a><x>1</x></a><b><y>2</y></b></root>".getBytes("UTF-8"))).toBundle();
		// Each nested element becomes its own Bundle, keyed by its tag.
		assertEquals("1", b.getBundle("a").getString("x"));
		assertEquals("2", b.getBundle("b").getString("y"));
	}
}
