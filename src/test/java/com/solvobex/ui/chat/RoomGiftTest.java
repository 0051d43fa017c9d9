/*
 * Tests gifts in a room opened through RoomChatTest's helpers, with the mic shadowed. The host
 * picks a gift on the gift page, which is first refused for lack of diamonds and then sent after a
 * credit. A guest then sends a gift of their own. Gift lines dispatched straight to EventMgr as
 * event 11000 check how the two banner lanes are shared, and a recreate checks that the gift page
 * closes and can be opened again.
 */
package com.solvobex.ui.chat;

import com.solvobex.ui.killerroom.MicShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.components.GiftFrameLayout;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.utils.EventMgr;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Wallet;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class RoomGiftTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/**
	 * Returns the text of the view with that id inside frame; the cast fails if the id is not a
	 * TextView.
	 */
	static String text(View frame, int id) {
		return ((TextView) frame.findViewById(id)).getText().toString();
	}

	@Test
	public void giftChosenOnTheGiftPageIsSentAndItsBannerFliesIn() throws Exception {
		final ActivityHomePage home = AppDriver.signInByPhone("13800000031");
		RoomChatTest.openRoom(home, R.id.createRoomType1, R.id.openChatBtn);

		AppDriver.click(home, R.id.giftBtn);
		AppDriver.waitFor("the gift page", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.giftSendBtn) != null);
		Dialog page = ShadowDialog.getLatestDialog();
		final ViewPager pager = (ViewPager) page.findViewById(R.id.viewPager);
		// the 22 gifts of the local catalogue, 10 a page
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// The pager child at index 1 is used once it holds ten items, which the wait waits for.
		AppDriver.waitFor("the second page", () -> ((ViewGroup) pager.getChildAt(1)).getChildCount() == 10);
		// The item at index 2 on the second page is gift 13 of the catalogue: ten on the first
		// page, plus two before it, plus one.
		ViewGroup gift13 = (ViewGroup) ((ViewGroup) pager.getChildAt(1)).getChildAt(2);
		gift13.performClick();
		// Selecting a gift shows its selectedImg mark.
		assertEquals(View.VISIBLE, gift13.findViewById(R.id.selectedImg).getVisibility());
		final String me = "玩家" + AppGlobal.account.uid;
		// without diamonds the stand-in refuses the gift: a system line, no gift line
		page.findViewById(R.id.giftSendBtn).performClick();
		AppDriver.waitFor("the refusal", () -> RoomChatTest.chatLines(home).contains("系统消息:钻石不够，礼物未送出"));
		assertFalse(RoomChatTest.chatLines(home).contains(me + ":我送了1个爱心"));
		// Nine diamonds are credited before the second send so that the gift is accepted.
		Wallet.credit(AppDriver.server, AppGlobal.account.uid, 9);
		page.findViewById(R.id.giftSendBtn).performClick();

		AppDriver.waitFor("the gift line", () -> RoomChatTest.chatLines(home).contains(me + ":我送了1个爱心"));
		// the banner flew in with the sender, the gift's picture and its count, and faded out again
		final GiftFrameLayout lane1 = (GiftFrameLayout) home.findViewById(R.id.gift_layout1);
		// Once the banner ends, the lane is INVISIBLE and not showing, but its texts stay set, so
		// they can still be read below.
		AppDriver.waitFor("the banner's end", () -> !lane1.isShowing() && lane1.getVisibility() == View.INVISIBLE);
		assertEquals(me, text(lane1, R.id.gift_usernickname_tv));
		// The count is shown as "x", a space and the number.
		assertEquals("x 1", text(lane1, R.id.animation_num));
		assertEquals("我送了1个爱心", text(lane1, R.id.gift_usersign_tv));
		assertNotNull(((ImageView) lane1.findViewById(R.id.animation_gift)).getDrawable());

		try (Peer guest = Peer.signIn("13800000032")) {
			guest.enter(12001, GameRoomDataMgr.getInstance().gameRoomData.roomID);
			// The guest sends item 1, count 1, to the host as command 14001 over its own
			// connection, after a credit of nine diamonds.
			Killer.cmsg_send_gift g = new Killer.cmsg_send_gift();
			g.uid = guest.uid;
			g.toUid = AppGlobal.account.uid;
			g.itemId = 1;
			g.count = 1;
			Wallet.credit(AppDriver.server, guest.uid, 9);
			guest.send(14001, g);
			AppDriver.waitFor("the guest's gift line", () -> RoomChatTest.chatLines(home).contains("玩家" + guest.uid + ":我送了1朵鲜花"));
			// The same lane 1 banner is reused, now naming the guest as the sender.
			AppDriver.waitFor("the guest's banner", () -> !lane1.isShowing() && text(lane1, R.id.gift_usernickname_tv).equals("玩家" + guest.uid));
		}

		// two gift lines handled in one turn of the main thread: the second takes the second lane
		final GiftFrameLayout lane2 = (GiftFrameLayout) home.findViewById(R.id.gift_layout2);
		// Both dispatches run back to back with no idling between them, so lane 1 is still busy
		// when the second line comes in.
		EventMgr.dispatch(11000, giftLine(7001, "甲", 5));
		EventMgr.dispatch(11000, giftLine(7002, "乙", 6));
		assertTrue(lane1.isShowing() && lane2.isShowing());
		assertEquals("甲", text(lane1, R.id.gift_usernickname_tv));
		assertEquals("乙", text(lane2, R.id.gift_usernickname_tv));
		AppDriver.waitFor("both banners' end", () -> !lane1.isShowing() && !lane2.isShowing());

		// the same gift of the same sender twice in a row while lane 1 shows it: one item, lane 2 stays free
		int logs = ShadowLog.getLogsForTag("solvobex").size();
		EventMgr.dispatch(11000, giftLine(7003, "丙", 5));
		EventMgr.dispatch(11000, giftLine(7003, "丙", 5));
		assertTrue(lane1.isShowing());
		assertFalse(lane2.isShowing());
		assertEquals("丙", text(lane1, R.id.gift_usernickname_tv));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("solvobex").subList(logs, ShadowLog.getLogsForTag("solvobex").size())) {
			// No entry under the tag written during the repeated gift may start with the
			// event-callback error text.
			assertFalse(item.msg, item.msg.startsWith("事件回调有误"));
		}
		AppDriver.waitFor("its banner's end", () -> !lane1.isShowing() && !lane2.isShowing());

		// the screen turns while the gift page shows: the page is closed, and the gift button opens it again
		assertTrue(page.isShowing());
		// recreate replaces the activity, so the resumed ActivityHomePage is looked up afresh and
		// the old home is no longer clicked.
		home.recreate();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ActivityHomePage turned = (ActivityHomePage) ActivityLifecycleMonitorRegistry.getInstance()
				.getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a instanceof ActivityHomePage).findFirst().get();
		// The latest dialog is still the old gift page, which must now be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AppDriver.click(turned, R.id.giftBtn);
		AppDriver.waitFor("the gift page again", () -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.giftSendBtn) != null);
	}

	/**
	 * Builds a type 3 chat message, the type used for gift lines here, from uid and nick to the
	 * signed-in user, for one of itemId. It reads the account's uid, so it must run after sign-in.
	 */
	static Killer.smsg_chat giftLine(int uid, String nick, int itemId) {
		Killer.smsg_chat c = new Killer.smsg_chat();
		c.msgType = 3;
		c.uid = uid;
		c.nick = nick;
		c.toUid = AppGlobal.account.uid;
		c.itemId = itemId;
		c.itemCount = 1;
		return c;
	}
}
