/*
 * Returns the package name of the app's installer, which may be null, or an "Exception: " message
 * if the lookup throws.
 */
package ru.mivimex.pirateshelper.library;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class TestInstall {
	public static String getInstaller() {
		String str = null;
		try {
			Activity act = UnityPlayer.currentActivity;
			str = act.getPackageManager().getInstallerPackageName(act.getPackageName());
		} catch (Throwable e) {
			str = "Exception: "+e.toString();
		}
		return str;
	}
}
