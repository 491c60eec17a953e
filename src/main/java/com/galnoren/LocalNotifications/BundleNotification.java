/*
 * Wraps the extras Bundle of an alarm broadcast and reads its fields through the key constants
 * declared here. It also gives each instance a notification id that is unique and increasing
 * within the process. Missing keys yield null strings or a 0 removal time.
 */
package com.galnoren.LocalNotifications;

import android.content.Context;
import android.os.Bundle;

public final class BundleNotification {

	public static final String SUBTITLE = "ALARM_SUBTITLE";
	public static final String TICKER_TEXT = "ALARM_TICKER";
	public static final String TITLE = "ALARM_TITLE";
	public static final String ICON = "ALARM_ICON";
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String TRIGGER_TIME_MILLIS = "TRIGGER_TIME_MILLIS";
	public static final String TIME_PERIOD_MILLIS = "TIME_PERIOD_MILLIS";

    public static final String NOTIFICATIONS_GROUP = "PIRATES_LOCAL_NOTIFICATIONS_GROUP";

	public static final String REMOVAL_TIME_MILLIS = "REMOVAL_TIME_MILLIS";

    public static final int TYPE_STACK = -1000;

	/**
	 * Static, so it is shared by all instances and lasts only as long as the process.
	 */
	private static int sLastUserNotificationId;

	protected int mUserNotificationId = -1;
	protected Bundle mExtrasBundle;
    protected int mIcon;

	protected BundleNotification() {}

	public BundleNotification(Bundle bundle, Context context) {
		mExtrasBundle = bundle;
		// The id is based on the current time in seconds, raised past the last id given so that a
		// notification built in the same second does not replace the previous one.
		mUserNotificationId = Math.max((int)(System.currentTimeMillis() / 1000), sLastUserNotificationId + 1);
		// Recording the id is what makes the next instance in the same second get 5001 when this
		// one got 5000.
		sLastUserNotificationId = mUserNotificationId;
        // Uses the ICON extra when present, otherwise the application's own icon.
        mIcon = bundle.getInt(BundleNotification.ICON, context.getApplicationInfo().icon);
	}

	public Bundle getBundle() {
		// Creates an empty Bundle on demand for instances built with the no-argument constructor,
		// so the getters return null or 0 instead of failing.
		if (mExtrasBundle == null)
			mExtrasBundle = new Bundle();
		return mExtrasBundle;
	}

	public String getAppName() {
		return getBundle().getString("app_name");
	}

	public String getTickerText() {
		return getBundle().getString(BundleNotification.TICKER_TEXT);
	}

	public String getTitle() {
		return getBundle().getString(BundleNotification.TITLE);
	}

	public String getSubText() {
		return getBundle().getString(BundleNotification.SUBTITLE);
	}

    /**
     * The same fixed group is returned for every instance, so all notifications share one tag and
     * stack together.
     */
    public String getUserNotificationGroup() {
        return NOTIFICATIONS_GROUP;
    }

    public int getIcon() {
        return mIcon;
    }

	public int getUserNotificationId() {
		return mUserNotificationId;
	}
	
	/**
	 * getLong returns 0 when the key is absent, which AlarmReceiver treats as no removal time.
	 */
	public long getRemovalTime() {
		return getBundle().getLong(REMOVAL_TIME_MILLIS);
	}
}
