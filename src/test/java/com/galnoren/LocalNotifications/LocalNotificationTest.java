/*
 * Checks LocalNotification's static calls against Robolectric's alarm and notification managers.
 * Each test builds a fresh launch activity, schedules through schedule(), moves the clock with
 * passTime and fires due alarms with fireAll. It then reads back the stored ids, the alarms'
 * actions or the notifications shown. Delays count from the time of scheduling, so an alarm with a
 * delay of 1000 is exactly due after passTime(1000).
 */
package com.galnoren.LocalNotifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private UnityPlayerActivity activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void startUnity() {
		// Building the activity sets UnityPlayer.currentActivity again before every test.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void schedule(String id, String text, long delayMs, long repeatMs, long removalMs) {
		// The ticker is "ticker " plus the id and the title is always Pirates, which the
		// notification test checks. Scheduling must return true.
		assertTrue(LocalNotification.ScheduleNotification(id, "ticker " + id, "Pirates", text, delayMs, repeatMs, removalMs));
	}

	// Fires the alarms that are due, as the system does.
	private void fireAll() {
		// Uses the system's due rule, a trigger time at or before now. The idle afterwards
		// delivers the broadcasts.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= ShadowSystem.currentTimeMillis())
				alarms.fireAlarm(alarm);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void passTime(long ms) {
		// Advances the main looper and, with it, the clock that ShadowSystem reads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private List<String> ids() {
		String[] ids = LocalNotification.GetActiveNotifications();
		// Sorted so the comparisons do not depend on the order the ids come back in.
		Arrays.sort(ids);
		return Arrays.asList(ids);
	}

	private List<String> alarmIds() {
		// Each alarm's action is its notification id.
		return alarms.getScheduledAlarms().stream().map(a -> shadowOf(a.operation).getSavedIntent().getAction()).sorted().toList();
	}

	@Test
	public void scheduleStoresOptionsAndSetsOneShotAlarmAtDelay() throws Exception {
		long now = ShadowSystem.currentTimeMillis();
		schedule("daily", "Your ship is back", 60000, 0, 0);

		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		// The trigger time is the schedule time plus the delay, here now + 60000. An interval of 0
		// marks a one-shot alarm.
		assertEquals(now + 60000, alarm.getTriggerAtMs());
		assertEquals(0, alarm.getIntervalMs());
		// The options are stored under the id in the plug-in's preferences as a one-object JSON
		// array, with the text under subTitle.
		String stored = activity.getSharedPreferences(LocalNotification.PLUGIN_NAME, 0).getString("daily", null);
		assertEquals("Your ship is back", new org.json.JSONArray(stored).getJSONObject(0).getString("subTitle"));
	}

	@Test
	public void scheduleWithRepeatSetsRepeatingAlarm() {
		schedule("daily", "Your ship is back", 60000, 3600000, 0);

		assertEquals(3600000, alarms.getScheduledAlarms().get(0).getIntervalMs());
	}

	@Test
	public void listGivesStoredIds() {
		schedule("a", "first", 1000, 0, 0);
		schedule("b", "second", 1000, 0, 0);

		assertEquals(List.of("a", "b"), ids());
	}

	@Test
	public void firedAlarmShowsNotificationThatOpensLaunchActivity() {
		schedule("daily", "Your ship is back", 1000, 0, 0);
		passTime(1000);
		fireAll();

		StatusBarNotification[] shown = notifications.getActiveNotifications();
		assertEquals(1, shown.length);
		Notification notification = shown[0].getNotification();
		assertEquals("Pirates", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your ship is back", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("ticker daily", notification.tickerText);
		// The small icon comes from the app's resources, and tapping the notification opens the
		// launch activity.
		assertEquals(ru.mivimex.Pirates.R.drawable.app_icon_small, notification.getSmallIcon().getResId());
		assertEquals(UnityPlayerActivity.class.getName(),
			shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmFiredAfterRemovalTimeShowsNothing() {
		// Removal is at now+5000, and the alarm fires at exactly now+5000. Reaching the removal
		// time is already too late, so nothing is shown.
		schedule("daily", "Your ship is back", 1000, 0, 5000);
		passTime(5000);
		fireAll();

		assertEquals(0, notifications.getActiveNotifications().length);
	}

	@Test
	public void twoShownNotificationsBringStackSummaryListingBoth() {
		schedule("a", "first", 1000, 0, 0);
		schedule("b", "second", 2000, 0, 0);
		// The first pass shows a and the second shows b. Once two are shown, a summary is posted
		// as well.
		passTime(1000);
		fireAll();
		passTime(1000);
		fireAll();

		Notification summary = null;
		for (StatusBarNotification sbn : notifications.getActiveNotifications()) {
			// The summary is found by its notification id. Its inbox lines must hold both texts,
			// sorted here because their order is not checked.
			if (sbn.getId() == 64536)
				summary = sbn.getNotification();
		}
		CharSequence[] lines = summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertArrayEquals(new String[] {"first", "second"}, Arrays.stream(lines).map(CharSequence::toString).sorted().toArray());
	}

	@Test
	public void cancelOneLeavesTheOthers() {
		schedule("a", "first", 1000, 0, 0);
		schedule("b", "second", 1000, 0, 0);

		// Cancelling a removes both its stored id and its alarm, while b keeps both.
		assertTrue(LocalNotification.CancelAlarm("a"));

		assertEquals(List.of("b"), ids());
		assertEquals(List.of("b"), alarmIds());
	}

	@Test
	public void cancelAllLeavesNoAlarmAndNoId() {
		schedule("a", "first", 1000, 0, 0);
		// One repeating alarm is included so that cancellation covers both kinds of alarm.
		schedule("b", "second", 1000, 60000, 0);

		assertTrue(LocalNotification.CancelAllAlarms());

		assertEquals(List.of(), ids());
		assertEquals(List.of(), alarmIds());
	}

	@Test
	public void clearOutdatedForgetsOnlyAlarmsThatCanNoLongerShow() {
		// At now+10000, "removed" is past its removal time of 5000 even though it repeats, and
		// "passed" was a one-shot due at 1000. "repeating" has no removal time and "pending" is
		// due at 60000, so only these last two survive.
		schedule("removed", "gone", 1000, 60000, 5000);
		schedule("passed", "once", 1000, 0, 0);
		schedule("repeating", "again", 1000, 60000, 0);
		schedule("pending", "later", 60000, 0, 0);
		passTime(10000);

		LocalNotification.ClearOutdatedNotifications();

		assertEquals(List.of("pending", "repeating"), ids());
		assertEquals(List.of("pending", "repeating"), alarmIds());
	}
}
