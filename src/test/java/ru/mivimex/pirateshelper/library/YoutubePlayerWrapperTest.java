/*
 * Checks the YouTube overlay wrapper. showVideo puts the player fragment over Unity's view, and
 * the end of playback, a failed start or leaving full screen each send Unity the close message.
 * That message is read back from the log, where UnityPlayer.UnitySendMessage writes it. Listener
 * callbacks are called directly on the wrapper.
 */
package ru.mivimex.pirateshelper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerWrapperTest {
	private UnityPlayerActivity activity;
	private ViewGroup unityView;
	private final YoutubePlayerWrapper wrapper = new YoutubePlayerWrapper();

	@Before
	public void startUnity() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		unityView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> unityMessages() {
		// UnitySendMessage logs each message in the form object.method(argument) under this tag.
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).toList();
	}

	private void showVideo() {
		wrapper.showVideo("dQw4w9WgXcQ");
		idle();
	}

	@Test
	public void videoIsShownOverUnityAndClosedAtItsEnd() {
		showVideo();
		// Idling in showVideo let the overlay be added as the second child of Unity's view,
		// holding the wrapper's fragment.
		ViewGroup overlay = (ViewGroup) unityView.getChildAt(1);
		assertSame(wrapper.fragment, activity.getFragmentManager().findFragmentById(overlay.getId()));
		assertTrue(wrapper.isPlaying);

		wrapper.onStopped();
		idle();

		assertEquals(1, unityView.getChildCount());
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());
		assertEquals(List.of("Code Youtube.CloseYouTube()"), unityMessages());
	}

	@Test
	public void stopBeforePlayingClosesNothing() {
		// With nothing shown, a stop event sends Unity nothing.
		wrapper.onStopped();

		assertEquals(List.of(), unityMessages());
	}

	@Test
	public void failedStartClosesYouTube() {
		// The failure comes before any overlay exists, yet Unity is still told to close.
		wrapper.onInitializationFailure(null, YouTubeInitializationResult.SERVICE_MISSING);

		assertEquals(List.of("Code Youtube.CloseYouTube()"), unityMessages());
	}

	@Test
	public void leavingFullscreenReleasesPlayerAndClosesYouTube() {
		showVideo();

		wrapper.onFullscreen(false);
		idle();

		// Leaving full screen also releases the player and clears the wrapper's reference to it.
		assertNull(wrapper.player);
		assertEquals(List.of("Code Youtube.CloseYouTube()"), unityMessages());
	}
}
