/*
 * Checks the rules the profile edit pages follow for the nick and the sign, by counting
 * USER_INFO_CHANGE events. The nick prompt is answered with spaces only, which leaves the default
 * nick of "玩家" plus the uid. The test then reopens the nick page, expects that default, and
 * confirms it unchanged. The sign is set, set again to the same text and then cleared. Only the
 * first set and the clear may each raise the count, and my page must show its empty-sign text and
 * the unchanged nick.
 */
package com.solvobex.ui.mypage;

import static org.junit.Assert.assertEquals;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.utils.EventMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditRulesTest {
	/**
	 * Counted by onChange, which is registered with EventMgr by name while the test runs.
	 */
	private int changes;

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	private void onChange() {
		changes++;
	}

	/**
	 * Each call waits for the edit page to be on top again before returning, so the next step
	 * starts from it.
	 */
	private static void setSign(ActivityHomePage home, MyInfoEditMyInfoFm edit, String sign) {
		Pages.click(edit, R.id.infoSetSignItem);
		MyinfoSettingSignFm page = Pages.page(home, MyinfoSettingSignFm.class);
		Pages.type(page, R.id.infoSettingNickInputTxt, sign);
		Pages.click(page, R.id.okBtnTxt);
		Pages.page(home, MyInfoEditMyInfoFm.class);
	}

	/**
	 * A blank or unchanged nick sends nothing; a sign may be cleared, and the reply's "-1" leaves the
	 * nick as it was while its empty sign overwrites.
	 */
	@Test
	public void blankOrUnchangedNickSendsNothingAndSignCanBeCleared() {
		ActivityHomePage home = AppDriver.signInByPhone("13800000901");
		MyinfoSettingNameFm prompt = Pages.page(home, MyinfoSettingNameFm.class);
		Pages.type(prompt, R.id.infoSettingNickInputTxt, "   ");
		Pages.click(prompt, R.id.okBtnTxt);
		AppDriver.waitFor("the prompt closed", () -> Pages.top(home) == null);
		EventMgr.reg(EventMsg.USER_INFO_CHANGE, this, "onChange");
		// The default nick is "玩家" followed by the uid, for example "玩家42" for uid 42.
		String nick = "玩家" + AppGlobal.account.uid;

		FragmentMyPage my = Pages.myPage(home);
		Pages.click(my, R.id.editNickBtn);
		MyInfoEditMyInfoFm edit = Pages.page(home, MyInfoEditMyInfoFm.class);
		Pages.click(edit, R.id.infoSetNickItem);
		MyinfoSettingNameFm name = Pages.page(home, MyinfoSettingNameFm.class);
		assertEquals(nick, Pages.text(name, R.id.infoSettingNickInputTxt));
		// Confirming the unchanged nick is expected to raise no event.
		Pages.click(name, R.id.okBtnTxt);
		Pages.page(home, MyInfoEditMyInfoFm.class);

		setSign(home, edit, "每天一局");
		AppDriver.waitFor("the sign", () -> changes == 1);
		// Setting the same sign again must leave the count at one; the clear then takes it to two,
		// and the final check makes sure no third change came.
		setSign(home, edit, "每天一局");
		setSign(home, edit, "");
		AppDriver.waitFor("the sign cleared", () -> changes == 2);
		assertEquals("", Pages.text(edit, R.id.infoSettingSignTxt));
		assertEquals(nick, Pages.text(edit, R.id.infoSettingNickTxt));
		Pages.click(edit, R.id.backBtn);
		AppDriver.waitFor("my page", () -> Pages.top(home) == null);
		// An empty sign shows this placeholder on my page instead of blank text.
		assertEquals("Ta 的签名好像飞走了...", Pages.text(my, R.id.playerSignTxt));
		assertEquals(nick, Pages.text(my, R.id.playerNickTxt));
		assertEquals(2, changes);
		// Unregistered at the end so the listener does not stay with EventMgr after the test.
		EventMgr.del(EventMsg.USER_INFO_CHANGE, this, "onChange");
	}
}
