/*
 * Checks the loading icon against the launch activity's view tree. It covers where addIcon places
 * the icon, that startAnimation cycles through all six frames, that setIconAlpha and deleteIcon
 * act on the view, and that a second addIcon while one is shown adds nothing. Main-thread work
 * runs by idling the main looper after each call.
 */
package ru.mivimex.pirateshelper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadIconAnimationTest {
	private ViewGroup unityView;
	/**
	 * A fresh instance for each test, since JUnit builds a new test object for every test method.
	 */
	private final LoadIconAnimation icon = new LoadIconAnimation();

	@Before
	public void startUnity() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		unityView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void iconIsPinnedBottomRightCyclesFramesFadesAndGoes() throws Exception {
		// The arguments are width, height, right padding and bottom padding, as the asserts below
		// read them.
		icon.addIcon(64, 48, 10, 20);
		idle();
		RelativeLayout layout = (RelativeLayout) unityView.getChildAt(1);
		ImageView view = (ImageView) layout.getChildAt(0);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, layout.getGravity());
		assertEquals(10, layout.getPaddingRight());
		assertEquals(20, layout.getPaddingBottom());
		assertEquals(64, view.getLayoutParams().width);
		assertEquals(48, view.getLayoutParams().height);

		icon.startAnimation(20);
		Set<Integer> shown = new HashSet<>();
		// Allows up to 10 s of real time for the 20 ms frames to show all six drawables, idling
		// the main looper before each sample.
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (shown.size() < 6 && System.nanoTime() < deadline) {
			Thread.sleep(5);
			idle();
			if (view.getDrawable() != null)
				shown.add(shadowOf(view.getDrawable()).getCreatedFromResId());
		}
		assertEquals(Set.of(R.drawable.icon1, R.drawable.icon2, R.drawable.icon3,
			R.drawable.icon4, R.drawable.icon5, R.drawable.icon6), shown);

		icon.setIconAlpha(0.5f);
		idle();
		assertEquals(0.5f, view.getAlpha(), 0f);

		icon.deleteIcon();
		idle();
		assertEquals(1, unityView.getChildCount());
		// deleteIcon also clears the icon's view field.
		assertNull(icon.iconView);
	}

	@Test
	public void secondAddWhileShownAddsNothing() {
		icon.addIcon(64, 48, 0, 0);
		idle();
		icon.addIcon(64, 48, 0, 0);
		idle();

		// Unity's surface plus a single icon layout.
		assertEquals(2, unityView.getChildCount());
	}
}
