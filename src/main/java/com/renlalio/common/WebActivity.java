/*
 * Hosts one WebView on a screen and lets a subclass hear from it through two hooks. setWebViewId
 * must run first, because it finds the view, hides its siblings, turns on JavaScript and installs
 * the client that routes each load; loadUrl and reloadWebPage would meet a null view before it.
 * From then on, loads split two ways: answer-scheme addresses go to firstSegment, and every other
 * address loads and ends in onUrlReached.
 */
package com.renlalio.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen around one WebView. The subclass sets its layout, names the WebView with setWebViewId
 * and loads a page. Every page that the view finishes is reported to onUrlReached. A page answers
 * the app by going to an address in the app's own scheme, "yfapp:ANSWER"; that address is not
 * loaded, and its ANSWER is handed to firstSegment as it stands.
 */
public class WebActivity extends Activity {

	public static final String ANSWER_SCHEME = "yfapp:";

	private WebView webView;
	private boolean backEnabled;

	/**
	 * Names the WebView of the layout. The page fills the screen: the WebView is shown and the
	 * layout's other views beside it are hidden (a layout may hold views of another screen too).
	 */
	protected void setWebViewId(int id) {
		webView = (WebView) findViewById(id);
		webView.setVisibility(View.VISIBLE);
		ViewGroup parent = (ViewGroup) webView.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) != webView) {
				parent.getChildAt(i).setVisibility(View.GONE);
			}
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The prefix match is case-sensitive. For "yfapp:done", firstSegment gets "done",
				// and returning true keeps the WebView from loading that address.
				if (url.startsWith(ANSWER_SCHEME)) {
					firstSegment(url.substring(ANSWER_SCHEME.length()));
					return true;
				}
				// Returning false lets the WebView load every other address itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				onUrlReached(url);
			}
		});
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void reloadWebPage() {
		webView.reload();
	}

	/** When enabled, the back key goes back through the visited pages before it leaves the screen. */
	public void setBackEnabled(boolean enabled) {
		backEnabled = enabled;
	}

	@Override
	public void onBackPressed() {
		// The null check lets the back key work even before setWebViewId has run.
		if (backEnabled && webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/** The answer of a page, see the class comment. */
	public void firstSegment(String answer) {
	}

	protected void onUrlReached(String url) {
	}
}
