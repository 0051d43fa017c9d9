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
import com.solvobex.net.msg.MessageSend;
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** A dropped socket shows at the next heartbeat write; the app reconnects and signs in again. */
	@Test
	public void heartbeatIsAnsweredAndDroppedSocketReconnects() throws Exception {
		AppDriver.signInByPhone("13800000006");
		AppDriver.waitFor("the heartbeat reply", () -> AppGlobal.pingRecvMS > 0);
		// Clearing detailInfo means its becoming non-null later can only come from user info that
		// arrived after the reconnect.
		AppGlobal.account.detailInfo = null;
		AppDriver.server.dropConnections();
		// Each pause gives the drop, and then the reconnect, time to take effect before the next
		// heartbeat write.
		Thread.sleep(200);
		MessageSend.getInstance().s10002SendHearBeat();
		Thread.sleep(200);
		MessageSend.getInstance().s10002SendHearBeat();
		AppDriver.waitFor("user info after the reconnect", () -> AppGlobal.account.detailInfo != null);
		assertEquals(AppGlobal.account.uid, AppGlobal.account.detailInfo.uid);
	}
}
