/*
 * Turns a broadcast whose extras describe a notification into a posted status-bar notification,
 * and on Android M and later also keeps a group summary up to date. onReceive wraps the extras in
 * a BundleNotification and drops the broadcast if its removal time has passed. It then stores the
 * Context in _context, which every helper below reads, before building and posting the
 * notification. Every notification is posted with the same group tag, and the summary lists the
 * texts of the active notifications in that group.
 */
package com.galnoren.LocalNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

    // Notification id used for the group summary (stack) notification
    private static final int STACK_NOTIFICATION_ID = 64536;

    /**
     * Set by onReceive before CreateNotification runs; the helpers use it without a null check,
     * except CreateNotificationIntent.
     */
    private Context _context;

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        Bundle bundle = intent.getExtras();

        BundleNotification myNotification = new BundleNotification(bundle, context);

        // A removal time of 0 (key absent) means never remove. For example, removal 1000 and
        // current time 1500 drops the broadcast without showing anything.
        if(myNotification.getRemovalTime() > 0 && currentTime >= myNotification.getRemovalTime())
            return;

        _context = context;
        CreateNotification(myNotification);
    }

    private NotificationManager getNotificationManager()
    {
        return (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Builds a fresh launch intent for the app's launcher activity so that tapping the
     * notification opens the app, or returns null so callers skip setting a content intent.
     */
    private Intent CreateNotificationIntent()
    {
    	if(_context == null)
    		return null;
    	
    	try
    	{
	    	String pkgName = _context.getPackageName();
			Intent intent = _context.getPackageManager().getLaunchIntentForPackage(pkgName);
			String className = intent.getComponent().getClassName();
			Class<?> activityClass = Class.forName(className);
			Intent newappLaunch = new Intent(_context, activityClass);

			// CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward
			// instead of stacking a new copy on top of it.
			newappLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			return newappLaunch;
    	}
    	catch(ClassNotFoundException e)
    	{
    		return null;
    	}
    }

    private void setIcon(NotificationCompat.Builder builder, BundleNotification notification)
    {
        // Before Lollipop the icon comes from the bundle, or from the app icon when the bundle has
        // none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Look up the "app_icon_small" drawable of the app package by name
            builder.setSmallIcon(_context.getResources().getIdentifier("app_icon_small","drawable", _context.getPackageName()));
        }
        else
            builder.setSmallIcon(notification.getIcon());
    }
    
    // Create a notification from a BundleNotification and show it
    private void CreateNotification(BundleNotification myNotification){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context)
        	.setContentTitle(myNotification.getTitle())
        	.setContentText(myNotification.getSubText())
        	.setTicker(myNotification.getTickerText())
            .setVibrate(new long[] { 100, 250})
            .setDefaults(Notification.DEFAULT_SOUND)
        	.setAutoCancel(true)
        	.setGroup(myNotification.getUserNotificationGroup())
        	.setStyle(new NotificationCompat.BigTextStyle().bigText(myNotification.getSubText()));

        setIcon(mBuilder, myNotification);

        Intent notificationIntent = CreateNotificationIntent();
        if(notificationIntent != null)
        {
	    	// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
	    	// PendingIntent, whose extras are replaced by the latest intent.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        mBuilder.setContentIntent(pendingIntent);
        }

        Notification notification = mBuilder.build();
        
        NotificationManager notificationMgr = getNotificationManager();
        // Tagged with the group name. The id comes from the second in which the notification was
        // received, kept apart from the previous notification's id.
        notificationMgr.notify(myNotification.getUserNotificationGroup(), myNotification.getUserNotificationId(), notification);

        // Runs after notify, so the notification just posted is already among the active
        // notifications that it counts.
        sendStackNotificationIfNeeded(myNotification);
    }

    /**
     * Posts or refreshes one summary notification with the fixed stack id, listing the text lines
     * of this group's active notifications.
     */
    private void sendStackNotificationIfNeeded(BundleNotification notification) {
        // NotificationManager.getActiveNotifications only exists from API 23 (M), so older devices
        // get no summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        ArrayList<StatusBarNotification> groupedNotifications = new ArrayList<>();
        StatusBarNotification[] activeNotifications = getNotificationManager().getActiveNotifications();
        for(StatusBarNotification sbn: activeNotifications) {
            // The summary itself is excluded by its id, so only individual notifications of the
            // group are counted.
            if (notification.getUserNotificationGroup() != null && notification.getUserNotificationGroup().equals(sbn.getNotification().getGroup()) && sbn.getId() != STACK_NOTIFICATION_ID) {
                groupedNotifications.add(sbn);
            }
        }
        Log.d("LocalNotification", "group notification:" + groupedNotifications.size());

        // Stops when the group has at most one individual notification, unless the only active
        // notification is the summary itself. For example, two active group members continue to
        // the first branch, while a single member with no summary returns here.
        if (groupedNotifications.size() <= 1 && !(activeNotifications.length == 1 && activeNotifications[0].getId() == STACK_NOTIFICATION_ID)) {
            return;
        }

        Notification stackNotification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);
        builder.setContentTitle(notification.getTitle());
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        if (groupedNotifications.size() > 1) {
            Log.d("LocalNotification", "creating stack notification");
            for (StatusBarNotification activeSbn : groupedNotifications) {
                // EXTRA_TEXT holds the content text that CreateNotification set from the subtitle.
                // Entries without it add no line.
                String stackNotificationLine = (String)activeSbn.getNotification().extras.get(Notification.EXTRA_TEXT);
                if (stackNotificationLine != null) {
                    inbox.addLine(stackNotificationLine);
                }
            }
        }
        else {
            Log.d("LocalNotification", "Update exiting stack notification");
            // This branch is taken only when the summary is the sole active notification. Its
            // existing inbox lines are copied, and the new subtitle is appended as the last line.
            Notification old = activeNotifications[0].getNotification();
            CharSequence[] textLines = (CharSequence[])old.extras.get(Notification.EXTRA_TEXT_LINES);
            for(CharSequence line: textLines) {
                inbox.addLine(line.toString());
            }
            inbox.addLine(notification.getSubText());
        }
        builder
                .setStyle(inbox)
                .setGroup(notification.getUserNotificationGroup())
                .setGroupSummary(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setVibrate(new long[] { 100, 250});
        setIcon(builder, notification);

        Intent stackNotificationIntent = CreateNotificationIntent();
        if(stackNotificationIntent != null)
        {
            PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, stackNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        stackNotification = builder.build();
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The same tag and the fixed id make each call replace the single summary rather than add
        // another one.
        getNotificationManager().notify(notification.getUserNotificationGroup(), STACK_NOTIFICATION_ID, stackNotification);
    }  
}
