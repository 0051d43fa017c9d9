package com.solvobex.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvobex.ActivityMain;
import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VersionXmlRetryTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** The alert's positive button leaves; its negative button retries. */
	@Test
	public void versionXmlThatCannotBeHadOffersRetryAndCancel() {
		// The old port is kept so that it can be put back before the retry.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		ActivityMain first = Robolectric.buildActivity(ActivityMain.class).setup().get();
		AlertDialog leave = AppDriver.alertWith("获取配置信息失败");
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the activity to finish", first::isFinishing);

		ActivityMain second = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Waiting until the newest alert is no longer the first one makes alertWith below pick the
		// second activity's alert.
		AppDriver.waitFor("a second alert", () -> AppDriver.latestAlert() != leave);
		AlertDialog retry = AppDriver.alertWith("获取配置信息失败");
		// The port is restored before the click so that the retried fetch can reach the server.
		System.setProperty("http.proxyPort", port);
		retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.waitFor("the version XML after retry", () -> AppGlobal.AppServerSockPort == AppDriver.server.tcpPort());
		// The retry must keep the second activity alive, unlike the leave button on the first.
		assertFalse(second.isFinishing());
	}
}
