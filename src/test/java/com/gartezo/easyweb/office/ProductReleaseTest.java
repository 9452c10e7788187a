/*
 * Drives AttendenceActivity3 in Robolectric. One test checks that a swipe or a radio-button click
 * moves the ViewPager and shifts the indicator view by a third of the screen width per page. It
 * also checks that the six rows of the middle page start AttendenceActivity31 to 36, and that each
 * of those screens' back button closes it. The other test checks that the left page's arrow hides
 * and shows a section, and that a button toasts its flipped state. Each test gets ServerTestBase's
 * freshly started server and cleared static state, then builds the activity anew.
 */
package com.gartezo.easyweb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity3;
import com.gartezo.easyweb.office.ui.activitiy.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProductReleaseTest extends ServerTestBase {
	private AttendenceActivity3 release;
	private ViewPager pager;

	@Before
	public void openRelease() {
		release = Robolectric.buildActivity(AttendenceActivity3.class).setup().get();
		pager = (ViewPager) release.findViewById(R.id.vpager);
	}

	private View page(int position) {
		// Looks up the page's fragment by a tag of the form "android:switcher:<pager
		// id>:<position>", so it works only for pages whose fragment already exists; otherwise
		// getView is called on null.
		return release.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpager + ":" + position).getView();
	}

	private void settle() {
		// Runs main-looper tasks due within one second of fake time, so the pager's scroll and any
		// posted click work finish before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Drags the first page most of the way to the left, as a finger does. */
	private void swipeLeft() {
		pager.beginFakeDrag();
		// Dragging left by 70% of the width goes well past halfway, so on release the pager moves
		// on to page 1 instead of snapping back.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		settle();
	}

	@Test
	public void productReleasePagesFollowRadioButtonsAndSwipesAndCenterRowsOpenTheirScreens() throws Exception {
		// The indicator's left margin is expected to be position times a third of the display
		// width, e.g. 360 for page 1 on a 1080-pixel-wide display; integer division rounds down.
		int third = release.getWindowManager().getDefaultDisplay().getWidth() / 3;
		swipeLeft();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) release.findViewById(R.id.radio1)).isChecked());
		assertEquals(third, ((LinearLayout.LayoutParams) release.findViewById(R.id.view).getLayoutParams()).leftMargin);

		// A radio click must drive the pager as well, not only the other way round.
		release.findViewById(R.id.radio2).performClick();
		settle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2 * third, ((LinearLayout.LayoutParams) release.findViewById(R.id.view).getLayoutParams()).leftMargin);

		release.findViewById(R.id.radio1).performClick();
		settle();
		int[] rows = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6};
		for (int i = 0; i < 6; i++) {
			page(1).findViewById(rows[i]).performClick();
			Intent started = shadowOf(release).getNextStartedActivity();
			// Row i+1 starts the class named AttendenceActivity3 with the row number appended,
			// e.g. tv4 gives AttendenceActivity34.
			assertEquals(AttendenceActivity3.class.getName() + (i + 1), started.getComponent().getClassName()); // AttendenceActivity31..36
			Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
			// Builds the started screen from the very intent the app sent, so it sees the same
			// extras.
			Activity screen = Robolectric.buildActivity(type, started).setup().get();
			assertEquals("附加信息", Ui.title(screen, R.id.navigator_attendence));
			// The navigator's back control is found by its "back" tag, and clicking it must finish
			// the screen.
			screen.findViewById(R.id.navigator_attendence).findViewWithTag("back").performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void releaseSectionsCollapseAndExpandAndTogglesAnswer() {
		View left = page(0);
		ImageView arrow = (ImageView) left.findViewById(R.id.down2_image);
		// The first tap collapses LinearLayout2 and swaps in the downward arrow; the second tap
		// restores both.
		arrow.performClick();
		assertEquals(View.GONE, left.findViewById(R.id.LinearLayout2).getVisibility());
		assertEquals(R.drawable.downward, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		arrow.performClick();
		assertEquals(View.VISIBLE, left.findViewById(R.id.LinearLayout2).getVisibility());
		assertEquals(R.drawable.upward, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		// Each tap of btn1 toasts the new state, so two taps show "true" and then "false".
		left.findViewById(R.id.btn1).performClick();
		assertEquals("true", ShadowToast.getTextOfLatestToast());
		left.findViewById(R.id.btn1).performClick();
		assertEquals("false", ShadowToast.getTextOfLatestToast());
	}
}
