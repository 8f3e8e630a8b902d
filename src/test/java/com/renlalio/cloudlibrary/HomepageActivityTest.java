/*
 * Checks that HomepageActivity picks its ViewPager page from the "currentPage" extra. It also
 * checks that each bottom tab moves the pager to its own index and marks itself selected. The tab
 * order measure, customer, discovery, me maps to pages 0 to 3, with discovery at index 2.
 */
package com.renlalio.cloudlibrary;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.fragment.DiscoveryFragment;
import com.renlalio.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The homepage hosts program A's pages and opens on the one it is asked for. */
@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {

	@Test
	public void opensOnTheStoredPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class);
		intent.putExtra("currentPage", 2);
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();

		ViewPager pager = home.findViewById(R.id.home_pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(home.findViewById(R.id.home_tab_discovery).isSelected());
		// A selected tab alone does not prove the page's fragment ran, so this also checks the
		// hosted fragment.
		assertTrue(findDiscovery(home));
	}

	/**
	 * Returns true only if a DiscoveryFragment is attached and resumed. That shows the page at
	 * index 2 was really brought up.
	 */
	private static boolean findDiscovery(HomepageActivity home) {
		for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DiscoveryFragment && fragment.isResumed()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachTabOpensItsPage() {
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		ViewPager pager = home.findViewById(R.id.home_pager);
		int[] tabs = {R.id.home_tab_measure, R.id.home_tab_customer, R.id.home_tab_discovery, R.id.home_tab_me};
		// Walking from the last tab down to the first makes each click move the pager away from
		// the page the previous click chose.
		for (int i = tabs.length - 1; i >= 0; i--) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			assertTrue(home.findViewById(tabs[i]).isSelected());
		}
	}
}
