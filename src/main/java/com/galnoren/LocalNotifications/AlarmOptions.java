/*
 * Holds one alarm's text and times, which parseOptions fills from the first element of a JSON
 * array and the getters read back. A missing key reads as an empty string or 0, so a repeat
 * interval or removal time of 0 means there is none.
 */
package com.galnoren.LocalNotifications;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The options of one alarm, read from the first object of the array that
 * LocalNotification.ScheduleNotification builds and stores.
 */
public class AlarmOptions {

	private String notificationId;
	private String alarmTitle;
	private String alarmSubTitle;
	private String alarmTicker;
	private long triggerTime;
	private long timeRepeatInterval;
	private long removalTime;

	public void parseOptions(JSONArray options) {
		// The array must hold an object at index 0. Otherwise optJSONObject gives null and the
		// next line throws.
		JSONObject obj = options.optJSONObject(0);
		notificationId = obj.optString("id");
		alarmTitle = obj.optString("title");
		alarmSubTitle = obj.optString("subTitle");
		alarmTicker = obj.optString("ticker");
		triggerTime = obj.optLong("triggerTime");
		timeRepeatInterval = obj.optLong("repeatInterval");
		removalTime = obj.optLong("removalTime");
	}

	public String getNotificationId() {
		return notificationId;
	}

	public String getAlarmTitle() {
		return alarmTitle;
	}

	public String getAlarmSubTitle() {
		return alarmSubTitle;
	}

	public String getAlarmTicker() {
		return alarmTicker;
	}

	public long getTriggerTime() {
		return triggerTime;
	}

	public long getTimeRepeatInterval() {
		return timeRepeatInterval;
	}

	public long getRemovalTime() {
		return removalTime;
	}
}
