package com.solvobex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.solvobex.ActivityMain;
import com.solvobex.AppDriver;
import com.solvobex.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.solvobex.utils.SDCardUtil;

import java.io.File;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		// The version is set before startServer so that the server advertises it from the start.
		s.latestVer = "9.9.9";
		AppDriver.startServer(s);
	}

	/** A newer version in the XML stops sign-in with a prompt; its download fetches the APK and hands it to the installer. */
	@Test
	public void newerVersionPromptsAndDownloadsApk() throws Exception {
		ActivityMain main = AppDriver.launch();
		AppDriver.click(main, R.id.phone_btn);
		AlertDialog prompt = AppDriver.alertWith("9.9.9");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// Each poll removes one started-activity intent and skips any that is not ACTION_VIEW. The
		// one-slot array keeps the match, because a local captured by a lambda must be effectively
		// final.
		AppDriver.waitFor("the installer", () -> {
			Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
				install[0] = i;
			}
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		String name = install[0].getData().getLastPathSegment();
		assertTrue(name.endsWith("_9.9.9.apk"));
		// A length above zero shows that the download really wrote the file the intent names.
		assertTrue(new File(SDCardUtil.getInstance().getWorkingDirectory(), name).length() > 0);
	}
}
