/*
 * Tests room chat with the mic shadowed: a user signs in by phone, and the create tab opens a room
 * of a chosen type. The static helpers open a room, walk the view tree for chat-list lines and
 * visible barrage texts, and send a line through the chat pan. RoomGiftTest reuses openRoom and
 * chatLines. The asserts expect guest lines of type 0 in the chat list, type 1 only as a barrage,
 * and types 2 and 9 as system lines. They also cover the barrage switch, blank input, and chat in
 * two further room types.
 */
package com.solvobex.ui.chat;

import com.solvobex.ui.killerroom.MicShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Wallet;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class RoomChatTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** From the home page's create tab: the given room type, OK, until the room's chat button shows. */
	static void openRoom(final ActivityHomePage home, int typeId, final int chatBtnId) {
		AppDriver.click(home, R.id.homeTabCreate);
		// The create page is loaded after the tab click, so its OK button is waited for rather
		// than looked up once.
		AppDriver.waitFor("the create page", () -> home.findViewById(R.id.createOkBtn) != null && home.findViewById(R.id.createOkBtn).isShown());
		((RadioButton) home.findViewById(typeId)).setChecked(true);
		AppDriver.click(home, R.id.createOkBtn);
		// Each room type has its own chat button id, so that button showing marks the room of that
		// type as open.
		AppDriver.waitFor("the room", () -> home.findViewById(chatBtnId) != null && home.findViewById(chatBtnId).isShown());
	}

	/**
	 * This is a depth-first, pre-order walk that adds v and each descendant that is an instance of
	 * cls to found. It returns the same list so that callers can use the result directly.
	 */
	static <T extends View> List<T> find(View v, Class<T> cls, List<T> found) {
		if (cls.isInstance(v)) {
			found.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), cls, found);
			}
		}
		return found;
	}

	/** The lines the room's chat list holds. */
	static List<String> chatLines(ActivityHomePage home) {
		// The first ChatPage under the decor view is taken, and get(0) throws if there is none.
		// Each adapter item is a ChatItem whose text is the line as displayed.
		ChatPage page = find(home.getWindow().getDecorView(), ChatPage.class, new ArrayList<ChatPage>()).get(0);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < page.getAdapter().getCount(); i++) {
			lines.add(((ChatItem) page.getAdapter().getItem(i)).getText().toString());
		}
		return lines;
	}

	/** The texts of the barrage items shown in the room. */
	static List<String> barrages(ActivityHomePage home) {
		List<String> out = new ArrayList<String>();
		for (View v : find(home.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
			// Only texts that are visible and have a visible parent count, so barrage items that
			// exist but are hidden are left out.
			if (v.getId() == R.id.barrageTxt && v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void chatLineSentFromThePanShowsInTheRoomAndGuestLinesGoToChatOrBarrage() throws Exception {
		final ActivityHomePage home = AppDriver.signInByPhone("13800000021");
		openRoom(home, R.id.createRoomType1, R.id.openChatBtn);

		AppDriver.click(home, R.id.openChatBtn);
		// The pan opens as a dialog, so right after the click it is the latest dialog.
		Dialog pan = ShadowDialog.getLatestDialog();
		assertTrue(pan instanceof GameChatSendPan && pan.isShowing());
		TextView chatTxt = (TextView) pan.findViewById(R.id.chatTxt);
		// The field starts with this prompt as its text.
		assertEquals("和大家说点什么", chatTxt.getText().toString());
		// Clicking the field comes first; the second test shows that a click clears the prompt
		// text before anything is typed.
		chatTxt.performClick();
		chatTxt.setText("大家好");
		pan.findViewById(R.id.sendBtn).performClick();
		// Sending a non-blank line closes the pan.
		assertFalse(pan.isShowing());
		// Own lines show as 玩家, the uid, a colon and the text; uid 42, for example, gives
		// 玩家42:大家好.
		AppDriver.waitFor("my line in the chat list", () -> chatLines(home).contains("玩家" + com.solvobex.consts.AppGlobal.account.uid + ":大家好"));

		try (Peer guest = Peer.signIn("13800000022")) {
			// The guest joins the host's room using the room id held in GameRoomDataMgr.
			guest.enter(12001, GameRoomDataMgr.getInstance().gameRoomData.roomID);
			guest.chat(0, "晚上好");
			// The guest is credited one diamond before the type 1 line, the type that ends up as a
			// barrage.
			Wallet.credit(AppDriver.server, guest.uid, 1);
			guest.chat(1, "喇叭来了");
			AppDriver.waitFor("the guest's chat line", () -> chatLines(home).contains("玩家" + guest.uid + ":晚上好"));
			AppDriver.waitFor("the guest's barrage", () -> barrages(home).contains("喇叭来了"));
			// A barrage line must not also appear in the chat list.
			for (String line : chatLines(home)) {
				assertFalse(line, line.contains("喇叭来了"));
			}
			// system lines and lines of an unknown type go to the list as system lines
			guest.chat(2, "房间将关闭");
			// An unknown type, here 9, is listed as a system line that names both the type and the
			// content.
			guest.chat(9, "新消息");
			AppDriver.waitFor("the system line", () -> chatLines(home).contains("系统消息:房间将关闭"));
			AppDriver.waitFor("the unknown line", () -> chatLines(home).contains("系统消息:获得未知信息类型：9内容为：新消息"));
		}
	}

	@Test
	public void panTipFollowsTheBarrageSwitchAnEmptyLineStaysAndABarrageLineScrolls() {
		final ActivityHomePage home = AppDriver.signInByPhone("13800000025");
		openRoom(home, R.id.createRoomType1, R.id.openChatBtn);
		// One diamond is credited so that the barrage line can be paid for.
		Wallet.credit(AppDriver.server, com.solvobex.consts.AppGlobal.account.uid, 1);
		AppDriver.click(home, R.id.openChatBtn);
		Dialog pan = ShadowDialog.getLatestDialog();
		TextView chatTxt = (TextView) pan.findViewById(R.id.chatTxt);
		// Turning the barrage switch on replaces the field's text with a tip that carries the
		// price per line.
		pan.findViewById(R.id.barrageSwitchBtn).performClick();
		assertEquals("开启大喇叭，1钻石/条", chatTxt.getText().toString());
		chatTxt.performClick();
		assertEquals("", chatTxt.getText().toString());
		int before = chatLines(home).size();
		// A blank line is not sent, so the pan stays open.
		chatTxt.setText("   ");
		pan.findViewById(R.id.sendBtn).performClick();
		assertTrue(pan.isShowing());
		chatTxt.setText("全场我请");
		pan.findViewById(R.id.sendBtn).performClick();
		assertFalse(pan.isShowing());
		AppDriver.waitFor("my barrage", () -> barrages(home).contains("全场我请"));
		// An unchanged list size shows that the barrage line went only to the barrage.
		assertEquals(before, chatLines(home).size());
	}

	/** Sends a line from the room's chat pan and waits for it in the room's chat list. */
	static void sendAndSee(final ActivityHomePage home, int chatBtnId, String line) {
		AppDriver.click(home, chatBtnId);
		Dialog pan = ShadowDialog.getLatestDialog();
		TextView chatTxt = (TextView) pan.findViewById(R.id.chatTxt);
		chatTxt.performClick();
		chatTxt.setText(line);
		pan.findViewById(R.id.sendBtn).performClick();
		// The expected line is built the same way the list shows the user's own lines.
		final String shown = "玩家" + com.solvobex.consts.AppGlobal.account.uid + ":" + line;
		AppDriver.waitFor("my line in the chat list", () -> chatLines(home).contains(shown));
	}

	@Test
	public void chatLineInTheSpyRoom() {
		ActivityHomePage home = AppDriver.signInByPhone("13800000023");
		openRoom(home, R.id.createRoomType2, R.id.spyOpenChatBtn);
		// The same send-and-see flow, run through the spy room's own chat button.
		sendAndSee(home, R.id.spyOpenChatBtn, "谁是卧底");
	}

	@Test
	public void chatLineInTheDixitRoom() {
		ActivityHomePage home = AppDriver.signInByPhone("13800000024");
		openRoom(home, R.id.createRoomType3, R.id.dixitOpenChatBtn);
		// The same flow again, through the dixit room's chat button.
		sendAndSee(home, R.id.dixitOpenChatBtn, "看图猜");
	}
}
