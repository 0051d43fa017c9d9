/*
 * Signs in with a phone number that no other test here uses, then waits until the home page's
 * fragment manager holds a MyinfoSettingNameFm.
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
import com.solvobex.ui.mypage.MyinfoSettingNameFm;
@RunWith(RobolectricTestRunner.class)
public class NicknamePromptTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void firstSignInPromptsForNickname() {
		ActivityHomePage home = AppDriver.signInByPhone("13800000004");
		// The lookup uses the fragment's class name as the tag, so the nickname page has to be
		// added under exactly that tag to be found.
		AppDriver.waitFor("the nickname page", () -> home.getSupportFragmentManager()
				.findFragmentByTag(MyinfoSettingNameFm.class.getName()) != null);
	}
}
