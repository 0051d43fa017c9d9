/*
 * Checks that a login sent for the signed-in account over a second TCP connection ends this
 * session. The app must show an alert whose positive button carries the re-login text. Pressing
 * that button must start ActivityMain with the re-login flag set and leave the home page
 * finishing.
 */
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
import com.solvobex.controller.AppController;
import com.solvobex.net.nano.Killer;
import com.google.protobuf.nano.MessageNano;
import java.io.DataOutputStream;
import java.net.Socket;
@RunWith(RobolectricTestRunner.class)
public class KickOutTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** A second sign-in of the same account elsewhere makes the server push 10001 to this one. */
	@Test
	public void kickOutPushTakesUserBackToSignIn() throws Exception {
		ActivityHomePage home = AppDriver.signInByPhone("13800000005");
		Killer.cmsg_login login = new Killer.cmsg_login();
		// The second login reuses the uid, token and account name that the app's own sign-in left
		// in AppGlobal.account, so the server sees the same account signing in twice.
		login.uid = AppGlobal.account.uid;
		login.token = AppGlobal.account.token;
		login.accname = AppGlobal.account.accname;
		byte[] body = MessageNano.toByteArray(login);
		try (Socket s = new Socket("127.0.0.1", AppDriver.server.tcpPort())) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(0);
			// The frame is int 0, an int length, the short command 10000 and then the body, and
			// the length is 6 more than the body's size. For example, a 20-byte body gives 26.
			out.writeInt(6 + body.length);
			out.writeShort(10000);
			out.write(body);
			out.flush();
			String relogin = RuntimeEnvironment.getApplication().getString(R.string.logout_relogin_btn);
			// The alert is recognised by the re-login text on its positive button, not merely by
			// being shown, so an unrelated alert does not satisfy the wait.
			AppDriver.waitFor("the kick-out alert", () -> AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing()
					&& relogin.equals(AppDriver.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
			AppDriver.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		ActivityMain main = AppDriver.next(ActivityMain.class);
		assertTrue(main.getIntent().getBooleanExtra(AppController.ISRELOGIN, false));
		assertTrue(home.isFinishing());
	}
}
