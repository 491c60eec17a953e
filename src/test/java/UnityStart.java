/*
 * Runs the plug-in's jobs in one test and prints what each call returns or changes, without
 * asserting: local notifications, the loading icon, the installer query and the YouTube overlay.
 * Time moves by idling Robolectric's main looper, which also advances the clock that ShadowSystem
 * reports. Alarms are fired by hand, because the shadow AlarmManager only records them. Every step
 * works on the activity built first and on the first child of its content frame, the view group
 * that overlays are added to.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnoren.LocalNotifications.LocalNotification;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import ru.mivimex.pirateshelper.library.LoadIconAnimation;
import ru.mivimex.pirateshelper.library.TestInstall;
import ru.mivimex.pirateshelper.library.YoutubePlayerWrapper;

/**
 * The start: does Unity's part and no more. It starts Unity's launch activity under Robolectric,
 * the Android host here, makes the calls that Unity's scripts make for each job and prints what
 * each returned or showed. Run it with: mvn test -Dtest=UnityStart
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume, so onCreate has set UnityPlayer.currentActivity
		// before any plug-in call below.
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Overlays are added to this view group next to its one surface child, so its child count
		// shows whether one is present.
		ViewGroup unityView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		System.out.println("== Local notifications");
		// A 60000 ms delay with no repeat and no removal time, so the loop below should print
		// now+60000 and an interval of 0.
		System.out.println("ScheduleNotification(chest, in 60 s) -> "
			+ LocalNotification.ScheduleNotification("chest", "Chest ready", "Pirates", "Your chest is ready", 60000, 0, 0));
		System.out.println("ScheduleNotification(ship, in 120 s, every hour) -> "
			+ LocalNotification.ScheduleNotification("ship", "Ship back", "Pirates", "Your ship is back", 120000, 3600000, 0));
		System.out.println("GetActiveNotifications -> " + Arrays.toString(LocalNotification.GetActiveNotifications()));
		// Each alarm's action is its notification id, read back from the intent saved in its
		// PendingIntent.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			System.out.println("alarm " + shadowOf(alarm.operation).getSavedIntent().getAction() + " at now+"
				+ (alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis()) + " ms, repeating every " + alarm.getIntervalMs() + " ms");

		// The system fires each alarm when it is due.
		for (int minute = 0; minute < 2; minute++) {
			// Each pass moves the clock one minute, so after the second pass both the 60 s and the
			// 120 s alarms are due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
				if (alarm.getTriggerAtMs() <= ShadowSystem.currentTimeMillis())
					alarms.fireAlarm(alarm);
			// Delivers the broadcasts from the fired alarms before the notifications are read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (StatusBarNotification sbn : notifications.getActiveNotifications()) {
			Notification n = sbn.getNotification();
			// Only the summary carries inbox text lines, so their presence marks it. A single
			// notification prints its text and ticker instead.
			CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			System.out.println("shown #" + sbn.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
				+ (lines != null ? "summary " + Arrays.toString(lines) : n.extras.getString(Notification.EXTRA_TEXT) + " (ticker " + n.tickerText + ")"));
		}

		System.out.println("CancelAlarm(chest) -> " + LocalNotification.CancelAlarm("chest")
			+ "; GetActiveNotifications -> " + Arrays.toString(LocalNotification.GetActiveNotifications()));
		// A one-shot alarm due in 1 s. Two seconds later it has passed, so
		// ClearOutdatedNotifications should drop it while the repeating ship entry stays.
		LocalNotification.ScheduleNotification("old", "Old", "Pirates", "Long gone", 1000, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LocalNotification.ClearOutdatedNotifications();
		System.out.println("ClearOutdatedNotifications (old was due 1 s ago) -> " + Arrays.toString(LocalNotification.GetActiveNotifications()));
		// After CancelAllAlarms, both the stored ids and the scheduled alarms should be gone, so
		// the count printed should be 0.
		System.out.println("CancelAllAlarms -> " + LocalNotification.CancelAllAlarms() + "; GetActiveNotifications -> "
			+ Arrays.toString(LocalNotification.GetActiveNotifications()) + "; alarms left: " + alarms.getScheduledAlarms().size());

		System.out.println("== Loading icon");
		LoadIconAnimation icon = new LoadIconAnimation();
		// The icon is 64 by 64 px, padded 16 px from the right and the bottom. Idling runs the
		// main-thread work that adds it.
		icon.addIcon(64, 64, 16, 16);
		shadowOf(Looper.getMainLooper()).idle();
		// The icon sits in a layout added as the second child of Unity's view.
		ImageView iconView = (ImageView) ((ViewGroup) unityView.getChildAt(1)).getChildAt(0);
		System.out.println("addIcon -> image view " + iconView.getLayoutParams().width + "x" + iconView.getLayoutParams().height + " over Unity's view, bottom-right");
		// Frames last 50 ms. They are sampled every 20 ms of real time, after idling the main
		// looper each time, until six distinct drawable resources appear or 100 samples pass.
		icon.startAnimation(50);
		Set<String> frames = new LinkedHashSet<>();
		for (int i = 0; i < 100 && frames.size() < 6; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			if (iconView.getDrawable() != null)
				frames.add(activity.getResources().getResourceEntryName(shadowOf(iconView.getDrawable()).getCreatedFromResId()));
		}
		System.out.println("startAnimation -> frames " + frames);
		icon.setIconAlpha(0.4f);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("setIconAlpha(0.4) -> alpha " + iconView.getAlpha());
		icon.deleteIcon();
		shadowOf(Looper.getMainLooper()).idle();
		// One is subtracted for Unity's own surface child, so 0 means the icon layout was removed.
		System.out.println("deleteIcon -> views over Unity's view: " + (unityView.getChildCount() - 1));

		System.out.println("== Installer");
		// No installer has been recorded yet, so this prints null, as TestInstallTest expects.
		System.out.println("getInstaller -> " + TestInstall.getInstaller());
		// Records the store as the installer of this package in Robolectric's package manager.
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
		System.out.println("getInstaller (installed by the store) -> " + TestInstall.getInstaller());

		System.out.println("== YouTube overlay");
		YoutubePlayerWrapper youtube = new YoutubePlayerWrapper();
		// Idling lets the overlay and its fragment be added on the main thread. The overlay then
		// becomes the second child of Unity's view.
		youtube.showVideo("dQw4w9WgXcQ");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("showVideo -> overlay shown: " + (unityView.getChildCount() == 2) + ", fragment "
			+ activity.getFragmentManager().findFragmentById(unityView.getChildAt(1).getId()).getClass().getSimpleName());
		// Reports the end of the video. The overlay should be gone, and the Unity log should hold
		// the close message, which UnityPlayer writes under its tag.
		youtube.onStopped();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("video ended -> overlay shown: " + (unityView.getChildCount() == 2) + "; Unity got "
			+ ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).toList());
	}
}
