/*
 * Checks TestInstall.getInstaller in three states. An installer can be recorded in Robolectric's
 * package manager, none can be recorded, or there can be no current Unity activity, in which case
 * it returns the caught exception's text instead of throwing.
 */
package ru.mivimex.pirateshelper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestInstallTest {

	@Test
	public void installerIsThePackageThatInstalledTheApp() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");

		assertEquals("com.android.vending", TestInstall.getInstaller());
	}

	@Test
	public void installerIsNullWhenNoneInstalledTheApp() {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();

		assertNull(TestInstall.getInstaller());
	}

	@Test
	public void installerIsExceptionTextWithoutActivity() {
		// currentActivity is static, so this clears what earlier setups stored. Any later test
		// that needs it gets it back by building the activity.
		UnityPlayer.currentActivity = null;

		assertTrue(TestInstall.getInstaller().startsWith("Exception: java.lang.NullPointerException"));
	}
}
