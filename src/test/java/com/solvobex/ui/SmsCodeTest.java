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
public class SmsCodeTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void smsCodeRequestTipsOnEmptyNumberThenSendsAndCountsDown() {
		ActivityMain main = AppDriver.launch();
		AppDriver.click(main, R.id.phone_btn);
		ActivityLogin login = AppDriver.next(ActivityLogin.class);
		AppDriver.click(login, R.id.sendPhoneCodeBtn);
		AppDriver.alertWith("11位").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// No code for this number proves that the empty-field tap never reached the server.
		assertNull(StandInServer.lastCode("13800000002"));

		AppDriver.type(login, R.id.yyuidText, "13800000002");
		TextView btnTxt = (TextView) login.findViewById(R.id.phoneCodeBtnTxt);
		// The text is captured before the tap so that the countdown can be seen as a change from
		// it.
		String before = btnTxt.getText().toString();
		AppDriver.click(login, R.id.sendPhoneCodeBtn);
		AppDriver.alertWith("已发送");
		assertNotNull(StandInServer.lastCode("13800000002"));
		assertNotEquals(before, btnTxt.getText().toString());
		// Any run of digits in the new text is taken as the countdown showing.
		assertTrue(btnTxt.getText().toString().matches(".*\\d+.*"));
	}
}
