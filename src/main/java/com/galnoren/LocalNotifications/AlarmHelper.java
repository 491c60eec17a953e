/*
 * Schedules, cancels and prunes AlarmManager broadcasts to AlarmReceiver, one per notification id.
 * addAlarm packs a notification's text and times into intent extras. cancelAlarm rebuilds an
 * intent with only the same action, which is enough to match the stored PendingIntent because
 * intent matching ignores extras. cancelAll and clearOutdatedNotifications walk the keys of the
 * SharedPreferences they are given, so they reach only ids stored there; no method here edits
 * those preferences.
 */
package com.galnoren.LocalNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sets and cancels the AlarmManager alarms that deliver notifications to AlarmReceiver. Each
 * alarm id has its own PendingIntent, told apart by the intent's action.
 */
public class AlarmHelper {

	public static boolean addAlarm(Context context, String title, String subTitle, String ticker, String notificationId, long triggerTime, long periodTime, long removalTime)
	{
		// Every PendingIntent here uses request code 0, so the action, set to the id, is all that
		// keeps alarms with different ids apart.
		Intent intent = createAlarmIntent(context, notificationId)
			.putExtra(BundleNotification.TITLE, title)
			.putExtra(BundleNotification.SUBTITLE, subTitle)
			.putExtra(BundleNotification.TICKER_TEXT, ticker)
			.putExtra(BundleNotification.NOTIFICATION_ID, notificationId)
			.putExtra(BundleNotification.TRIGGER_TIME_MILLIS, triggerTime)
			.putExtra(BundleNotification.TIME_PERIOD_MILLIS, periodTime)
			.putExtra(BundleNotification.REMOVAL_TIME_MILLIS, removalTime);

		// FLAG_UPDATE_CURRENT makes scheduling an id again reuse its PendingIntent with these new
		// extras, and AlarmManager then replaces that id's earlier alarm instead of adding a
		// second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = getAlarmManager(context);
		// A period of zero or less gives a one-shot alarm. For example, triggerTime now+120000
		// with period 3600000 fires two minutes from now and then hourly. RTC_WAKEUP reads
		// triggerTime as wall-clock milliseconds.
		if (periodTime > 0)
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, periodTime, pendingIntent);
		else
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		return true;
	}

	public static boolean cancelAlarm(Context context, String notificationId)
	{
		// Flags 0 either finds the existing PendingIntent for this id or makes an equal one, so
		// cancel removes that id's alarm. An id with no alarm is left as it is.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, createAlarmIntent(context, notificationId), 0);
		getAlarmManager(context).cancel(pendingIntent);
		return true;
	}

	public static boolean cancelAll(Context context, SharedPreferences alarmSettings)
	{
		for (String notificationId : getAllNotificationsIds(alarmSettings)) {
			cancelAlarm(context, notificationId);
		}
		return true;
	}

	public static Set<String> getAllNotificationsIds(SharedPreferences alarmSettings)
	{
		// Every key in the preferences counts as an id, whatever its value holds.
		return alarmSettings.getAll().keySet();
	}

	/**
	 * Cancels the alarms that can no longer show a notification: those whose removal time has
	 * passed, and those that do not repeat and whose trigger time has passed. Returns their ids.
	 */
	public static List<String> clearOutdatedNotifications(Context context, SharedPreferences alarmSettings)
	{
		// The clock is read once so that every entry is judged against the same instant.
		long currentTime = System.currentTimeMillis();
		List<String> outdated = new ArrayList<>();
		for (String notificationId : getAllNotificationsIds(alarmSettings)) {
			AlarmOptions options = new AlarmOptions();
			try {
				// An entry whose value is not a JSON array is skipped, and its alarm is kept.
				options.parseOptions(new JSONArray(alarmSettings.getString(notificationId, "[]")));
			} catch (JSONException e) {
				continue;
			}

			// A removal time of zero means there is none. At now, an entry with trigger now-9000,
			// repeat 60000 and removal now-5000 is removed. Trigger now-9000 with repeat 0 has
			// passed. Trigger now-9000, repeat 60000 and removal 0 is kept.
			boolean removed = options.getRemovalTime() > 0 && currentTime >= options.getRemovalTime();
			boolean passed = options.getTimeRepeatInterval() <= 0 && currentTime >= options.getTriggerTime();
			if (removed || passed) {
				cancelAlarm(context, notificationId);
				outdated.add(notificationId);
			}
		}
		return outdated;
	}

	private static Intent createAlarmIntent(Context context, String notificationId)
	{
		return new Intent(context, AlarmReceiver.class).setAction(notificationId);
	}

	private static AlarmManager getAlarmManager(Context context)
	{
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
