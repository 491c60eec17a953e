/*
 * Static entry points, run against UnityPlayer.currentActivity, that schedule, cancel and list
 * local notifications. Scheduling turns relative times into absolute ones and packs every field
 * into a one-element JSON array. That array is parsed by AlarmOptions, saved as text in the
 * plugin's private SharedPreferences under the notification id, and passed on to
 * AlarmHelper.addAlarm. Cancelling removes both the saved entry and the alarm, and
 * ClearOutdatedNotifications removes saved entries for the ids AlarmHelper reports.
 */
package com.galnoren.LocalNotifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification{

	public static final String PLUGIN_NAME = "AndroidAlarmNotificationPlugin";
	
	/**
	 * delay and removalTime are offsets in milliseconds from now. For example, at current time
	 * 10,000 a delay of 5,000 gives trigger time 15,000, while a removalTime of 0 stays 0, meaning
	 * no removal.
	 */
	public static boolean ScheduleNotification(String notificationId, String alarmTicker, String alarmTitle, String alarmSubTitle, long delay, long timeRepeatInterval, long removalTime)
	{
		JSONArray options = new JSONArray();
        JSONObject obj = new JSONObject();
        
        long currentTime = System.currentTimeMillis();
        long triggerTime = currentTime + delay;
        long removalTimeMillis = 0;
        if(removalTime > 0)
        	removalTimeMillis = currentTime + removalTime;
        
        try {
			obj.put("title", alarmTitle);
			obj.put("subTitle", alarmSubTitle);
			obj.put("ticker", alarmTicker);
			obj.put("triggerTime", triggerTime);
			obj.put("repeatInterval", timeRepeatInterval);
			obj.put("removalTime", removalTimeMillis);
			obj.put("id", notificationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		options.put(obj);
        
        return ScheduleNotification(options);
	}
	
	public static boolean CancelAlarm(String notificationId) 
	{
		// The saved entry is removed before cancelling, so it is gone even when cancelNotification
		// returns false.
		unpersistAlarm(notificationId);
		return cancelNotification(notificationId);
	}
	
	public static boolean CancelAllAlarms() 
	{
		// Cancelling runs before the saved entries are cleared, so the preferences handed to
		// AlarmHelper.cancelAll still hold every entry.
		boolean result = cancelAllNotifications();
		
		unpersistAlarmAll();
		
		return result;
	}  
	
	public static String[] GetActiveNotifications()
	{
		SharedPreferences alarmSettings = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_NAME, Context.MODE_PRIVATE);
		Set<String> activeNotificationIds = AlarmHelper.getAllNotificationsIds(alarmSettings);

		// A null set becomes an empty array, so callers never receive null.
		return activeNotificationIds != null ? activeNotificationIds.toArray(new String[]{}) : new String[]{};
	}

	public static void ClearOutdatedNotifications()
	{
		SharedPreferences alarmSettings = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_NAME, Context.MODE_PRIVATE);
		// Every id in the returned list also has its saved entry removed.
		List<String> removeList = AlarmHelper.clearOutdatedNotifications(UnityPlayer.currentActivity, alarmSettings);
		for(String id:removeList) {
			unpersistAlarm(id);
		}
	}
	
	private static boolean ScheduleNotification(JSONArray options)
	{    	
		AlarmOptions alarmOptions = new AlarmOptions();
		alarmOptions.parseOptions(options);

		
		String alarmId = alarmOptions.getNotificationId();
		long triggerTime = alarmOptions.getTriggerTime();
		long removeTime = alarmOptions.getRemovalTime();
		long periodTime = alarmOptions.getTimeRepeatInterval();
		String title = alarmOptions.getAlarmTitle();
		String subTitle = alarmOptions.getAlarmSubTitle();
		String ticker = alarmOptions.getAlarmTicker();
		
		// The JSON is saved before scheduling, whatever addAlarm returns. A later call with the
		// same id overwrites the earlier entry.
		persistAlarm(alarmId, options);
		
		return AlarmHelper.addAlarm(UnityPlayer.currentActivity, title, subTitle, ticker, alarmId, triggerTime, periodTime, removeTime);
	}

	private static boolean cancelNotification(String notificationId)
	{
		return AlarmHelper.cancelAlarm(UnityPlayer.currentActivity, notificationId);
	}	

	private static boolean cancelAllNotifications() 
	{
		SharedPreferences alarmSettings = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_NAME, Context.MODE_PRIVATE);
		return AlarmHelper.cancelAll(UnityPlayer.currentActivity, alarmSettings);
	}

	
	private static boolean persistAlarm(String alarmId, JSONArray options)
	{		
		SharedPreferences alarmSettings = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor alarmSettingsEditor = alarmSettings.edit();
		alarmSettingsEditor.putString(alarmId,options.toString());
		// commit writes synchronously and returns whether the write succeeded.
		return alarmSettingsEditor.commit();
	}

	private static boolean unpersistAlarm(String alarmId)
	{		
		SharedPreferences alarmSettings = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor alarmSettingsEditor = alarmSettings.edit();		
		alarmSettingsEditor.remove(alarmId);
		return alarmSettingsEditor.commit();
	}

	private static boolean unpersistAlarmAll()
	{		
		SharedPreferences alarmSettings = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor alarmSettingsEditor = alarmSettings.edit();		
		// clear removes every key in this preferences file, not only the entries written by
		// persistAlarm.
		alarmSettingsEditor.clear();
		return alarmSettingsEditor.commit();
	}
}
