/*
 * Tests the start flow through launch and next: a first launch lands on the guide, whose action
 * button stays hidden until its last page and opens the main screen on tab 0. A later launch skips
 * the guide, so reaching it once is remembered across launches within a test. Tab taps change the
 * current index, fragment, icon selection and label colour, while the me tab opens login instead.
 */
package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.TextView;

import com.minobex.jiazhanghui.base.GuideActivity_;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.info.InfoFragment;
import com.minobex.jiazhanghui.login.LoginActivity;

/** J1: splash, the guide on a first open, the main screen and its tabs. */
public class StartJobTest extends JobTestSupport {

	@Test
	public void firstOpenShowsGuideWhoseButtonOpensMainScreen() {
		launch();
		GuideActivity_ guide = next(GuideActivity_.class);
		// Five pages means indices 0 to 4.
		assertEquals(5, guide.mViewPager.getAdapter().getCount());
		assertEquals(View.GONE, guide.mViewPagerAction.getVisibility());
		guide.mViewPager.setCurrentItem(4);
		assertEquals(View.VISIBLE, guide.mViewPagerAction.getVisibility());
		guide.mViewPagerAction.performClick();
		IndexActivity_ index = next(IndexActivity_.class);
		assertEquals(0, index.mCurrentIndex);
	}

	@Test
	public void laterOpenGoesStraightToMainScreen() {
		launch();
		next(GuideActivity_.class);
		// The first launch only reached the guide without tapping; that alone makes this launch go
		// to the main screen.
		launch();
		next(IndexActivity_.class);
	}

	@Test
	public void tabTapShowsThatTabAndMeAsksForLogin() {
		launch();
		// performClick calls the listener even while the button is still hidden on the first page.
		next(GuideActivity_.class).mViewPagerAction.performClick();
		IndexActivity_ index = next(IndexActivity_.class);
		index.mTabCommunityLayout.performClick();
		idle(100);
		assertEquals(1, index.mCurrentIndex);
		assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.index_fragment_root) instanceof InfoFragment);
		assertTrue(index.mTabCommunityLayout.getChildAt(0).isSelected());
		assertFalse(index.mTabCameraLayout.getChildAt(0).isSelected());
		// Child 1 of a tab layout is its label; child 0 is the icon that carries the selected
		// state.
		assertEquals(index.getResources().getColor(R.color.blueColor),
				((TextView) index.mTabCommunityLayout.getChildAt(1)).getCurrentTextColor());

		index.mTabProfileLayout.performClick();
		next(LoginActivity.class);
		// Opening login leaves the current tab at the community tab, index 1.
		assertEquals(1, index.mCurrentIndex);
	}
}
