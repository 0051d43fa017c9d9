/*
 * Checks what a new user goes through first, and the profile values then shown on my page. Three
 * Peers set up the relations over the protocol: the user follows two of them and one of them
 * follows back. The peers are then closed before the app signs in. The nick prompt is answered
 * with spaces around the name, and my page must show it trimmed, with the uid and the follow and
 * fan counts. A heart to oneself must raise the heart count to one. Sex and sign are then changed
 * through the edit page and its sub-pages.
 */
package com.solvobex.ui.mypage;

import static org.junit.Assert.assertEquals;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** A new user (following two, with one fan) is asked for a nick; then my page's counts, a heart to myself, sex and sign. */
	@Test
	public void newUserNickThenProfileHeartSexAndSign() throws Exception {
		try (Peer me = Peer.signIn("13800000101"); Peer a = Peer.signIn("13900000101"); Peer b = Peer.signIn("13900000102")) {
			me.follow(a.uid);
			me.follow(b.uid);
			a.follow(me.uid);
		}
		ActivityHomePage home = AppDriver.signInByPhone("13800000101");
		MyinfoSettingNameFm name = Pages.page(home, MyinfoSettingNameFm.class);
		// The spaces around the nick are expected to be gone when my page shows it.
		Pages.type(name, R.id.infoSettingNickInputTxt, " 小明 ");
		Pages.click(name, R.id.okBtnTxt);
		AppDriver.waitFor("the prompt closed", () -> Pages.top(home) == null);

		FragmentMyPage my = Pages.myPage(home);
		int uid = AppGlobal.account.uid;
		// The nick is polled because it shows after the server's reply.
		AppDriver.waitFor("the new nick", () -> Pages.text(my, R.id.playerNickTxt).equals("小明"));
		assertEquals("ID " + uid, Pages.text(my, R.id.playerUidTxt));
		// Following two accounts and followed by one, so the buttons read 2 and 1.
		AppDriver.waitFor("the counts", () -> Pages.text(my, R.id.followBtn).equals("关注(2)"));
		assertEquals("粉丝(1)", Pages.text(my, R.id.fansBtn));

		Pages.click(my, R.id.sendRedHeartBtn);
		AppDriver.waitFor("a heart", () -> Pages.text(my, R.id.heartCountTv).equals("1"));

		Pages.click(my, R.id.editNickBtn);
		MyInfoEditMyInfoFm edit = Pages.page(home, MyInfoEditMyInfoFm.class);
		assertEquals("小明", Pages.text(edit, R.id.infoSettingNickTxt));
		Pages.click(edit, R.id.infoSetSexItem);
		Pages.click(Pages.page(home, MyInfoSettingSexFm.class), R.id.settingSexGirl);
		// The edit page must be on top again before sex is checked; picking the girl option must
		// leave sex at 2.
		Pages.page(home, MyInfoEditMyInfoFm.class);
		AppDriver.waitFor("the new sex", () -> AppGlobal.account.detailInfo.sex == 2);

		Pages.click(edit, R.id.infoSetSignItem);
		MyinfoSettingSignFm sign = Pages.page(home, MyinfoSettingSignFm.class);
		Pages.type(sign, R.id.infoSettingNickInputTxt, "今晚开黑");
		Pages.click(sign, R.id.okBtnTxt);
		Pages.page(home, MyInfoEditMyInfoFm.class);
		// The sign is read back from the edit page before going back, and from my page after.
		AppDriver.waitFor("the new sign", () -> Pages.text(edit, R.id.infoSettingSignTxt).equals("今晚开黑"));

		Pages.click(edit, R.id.backBtn);
		AppDriver.waitFor("my page again", () -> Pages.top(home) == null);
		assertEquals("今晚开黑", Pages.text(my, R.id.playerSignTxt));
	}
}
