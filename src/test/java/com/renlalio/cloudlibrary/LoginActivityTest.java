/*
 * Exercises LoginActivity's WebView flow against the Backend. Setup seeds one user "demo" with an
 * empty shop and builds the page. submit posts the form over HTTP to the URL the WebView loaded
 * and hands the 302 Location to the page's WebViewClient, as a browser would. A right password
 * finishes the page with result code R.string.common_login and stores the user fields and session
 * token, while a wrong one shows a toast and stays. The tables are cleared after each test.
 */
package com.renlalio.cloudlibrary;

import android.webkit.WebView;

import com.renlalio.cloudlibrary.activity.LoginActivity;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;
import com.renlalio.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Program A's login page against the backend stand-in; the browser's part is played here. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;
	private WebView webView;

	@Before
	public void openLoginPage() throws Exception {
		Backend.start();
		Map<String, String> user = new HashMap<String, String>();
		user.put("cid", "demo");
		user.put("password", "secret");
		user.put("nm", "设计师");
		user.put("brd", "yf");
		user.put("shop", "");
		Backend.table("users").add(user);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		webView = login.findViewById(R.id.webview);
	}

	@After
	public void forgetUsers() {
		Backend.clear();
	}

	/** Posts the form as the page would and follows the redirect through the WebView's client. */
	private boolean submit(String password) throws Exception {
		String url = shadowOf(webView).getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location header can be handed to the client once the
		// 302 has been asserted.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(("username=demo&password=" + password).getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(302, connection.getResponseCode());
		// true means the client handled the address itself instead of letting the WebView load it.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
	}

	@Test
	public void theRightPasswordLogsTheUserIn() throws Exception {
		assertEquals("http://127.0.0.1:18080/a/login", shadowOf(webView).getLastLoadedUrl());

		assertTrue(submit("secret"));

		assertTrue(login.isFinishing());
		assertEquals(R.string.common_login, shadowOf(login).getResultCode());
		assertTrue(((YfApplication) login.getApplication()).getCloudUser().isLoggedIn());
		PreferenceManager pm = PreferenceManager.getInstance();
		assertEquals("demo", pm.getString("userName", ""));
		assertEquals("设计师", pm.getString("usernm", ""));
		// The stored token must equal the one the Backend recorded in its sessions table for demo.
		assertEquals(Backend.find("sessions", "cid", "demo").get(0).get("tk"), pm.getString("userToken", ""));
	}

	@Test
	public void aWrongPasswordShowsTheFailureAndStays() throws Exception {
		// A wrong password still redirects, and the client still takes over the address, but it
		// reports failure.
		assertTrue(submit("wrong"));

		assertEquals(login.getString(R.string.common_login_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(((YfApplication) login.getApplication()).getCloudUser().isLoggedIn());
	}

	@Test
	public void otherAddressesLoadAndTheSecondPageReachedReloads() {
		// An address that is not the login result returns false, so the WebView loads it normally.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:18080/a/help"));

		// Finish events on the login page are counted: the first leaves the page alone and the
		// second triggers exactly one reload.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:18080/a/login");
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:18080/a/login");
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		// the reloaded page's own finish does not reload it again
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:18080/a/login");
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}
}
