/*
 * Enters a spy room that a Peer created over the server and checks push-to-talk from a seat and
 * the display of the owner's video. Media behaviour is checked through AppDriver.mediaRequests, a
 * list of the requests the app sent to the media service, as strings. Messages from that service
 * are posted to AppGlobal.mediaHandler by the test, and the main looper is idled. GraphicsMode
 * NATIVE lets a view be drawn into a bitmap, so a video view's colour can be compared with the
 * colour SolidStreamView.colorOf gives for its stream.
 */
package com.solvobex.ui.spyroom;

import com.solvobex.ui.killerroom.MicShadow;

import static com.solvobex.AppDriver.mediaRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.RoomListInfo;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.roomlist.FragmentRoomListViewPage;
import com.solvobex.ui.roomlist.FragmentRoomWaitingList;
import com.zalsaza.live.YCMessage;
import com.zalsaza.live.video.SolidStreamView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.server.Settings;

/** Voice and video in a spy room another user owns: push-to-talk from a seat, the owner's video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpyVoiceVideoTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 4000;
		s.bots = 2;
		AppDriver.startServer(s);
	}

	/** Whether the app logged in to the media service on that channel (the links' flags outlive a test). */
	public static boolean mediaLoggedIn(long sid) {
		for (String r : mediaRequests()) {
			// The trailing comma after the sid makes the match exact: sid 12 does not match a
			// request that holds "sid=123,".
			if (r.startsWith("YCLogin{") && r.contains("sid=" + sid + ",")) {
				return true;
			}
		}
		return false;
	}

	static FragmentRoomWaitingList waitingTab(ActivityHomePage home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentRoomListViewPage) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					// Only a waiting list whose view has been created is returned, since the
					// caller reads its ListView at once.
					if (c instanceof FragmentRoomWaitingList && c.getView() != null) {
						return (FragmentRoomWaitingList) c;
					}
				}
			}
		}
		return null;
	}

	/** Signs in and taps the row of the room that owner opened in the waiting tab of the room lists. */
	public static ActivityHomePage enterFromList(String phone, long owner) {
		ActivityHomePage home = AppDriver.signInByPhone(phone);
		// a new user names itself on the page the first sign-in opens
		AppDriver.waitFor("the nickname page", () -> home.findViewById(R.id.infoSettingNickInputTxt) != null
				&& home.findViewById(R.id.infoSettingNickInputTxt).isShown());
		// The nickname is "guest" plus the phone's last three characters, so a phone ending in 789
		// gives "guest789".
		AppDriver.type(home, R.id.infoSettingNickInputTxt, "guest" + phone.substring(phone.length() - 3));
		AppDriver.click(home, R.id.okBtnTxt);
		tapRoomOf(home, owner);
		return home;
	}

	/** Taps the row of the room that owner opened in the waiting tab of the room lists. */
	public static void tapRoomOf(ActivityHomePage home, long owner) {
		AppDriver.waitFor("the waiting tab", () -> waitingTab(home) != null);
		ListView list = (ListView) waitingTab(home).getView().findViewById(R.id.listView);
		// A one-element array holds the found index, because the lambda below can only capture
		// effectively final variables.
		int[] row = {-1};
		AppDriver.waitFor("the owner's room in the list", () -> {
			// Only indexes that are both in the adapter and laid out are checked, so
			// getChildAt(row[0]) has a view to click. The last match wins.
			for (int i = 0; i < list.getAdapter().getCount() && i < list.getChildCount(); i++) {
				if (((RoomListInfo) list.getAdapter().getItem(i)).createUid == owner) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// The shadowed ActivityManager is given a MemoryInfo that reports 1L << 30 = 1,073,741,824
		// bytes available before the row is tapped.
		mi.availMem = 1L << 30;
		Shadows.shadowOf(am).setMemoryInfo(mi);
		list.performItemClick(list.getChildAt(row[0]), row[0], list.getItemIdAtPosition(row[0]));
	}

	public static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// One event at (1, 1), with down time and event time the same; it is recycled after
		// dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** What the media service sends when a participant of the channel starts (1) or stops (3) publishing. */
	private static void remoteStream(int state, long channel, int uid) {
		YCMessage.VideoStreamInfo info = new YCMessage.VideoStreamInfo();
		info.state = state;
		info.userGroupId = channel;
		// The stream id carries the uid in its high 32 bits: uid 5 gives 5 << 32 = 21474836480.
		// The same formula is used in remoteVideoShowsAndGoes.
		info.streamId = (long) uid << 32;
		AppGlobal.mediaHandler.obtainMessage(102, info).sendToTarget();
		// Idling the main looper makes the handler process the message before the caller asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The video view of that stream in the container, or null. */
	private static SolidStreamView streamView(View container, long streamId) {
		// Searches depth first, reading each SolidStreamView's private streamId by reflection, and
		// returns the first view whose id matches.
		if (container instanceof SolidStreamView
				&& (Long) ReflectionHelpers.getField(container, "streamId") == streamId) {
			return (SolidStreamView) container;
		}
		if (container instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) container;
			for (int i = 0; i < g.getChildCount(); i++) {
				SolidStreamView v = streamView(g.getChildAt(i), streamId);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The colour the view draws. */
	private static int drawn(View v) {
		// A 4 by 4 bitmap is enough because only pixel (1, 1) is read.
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(1, 1);
	}

	/**
	 * Another player's stream (as the live service announces it) is subscribed to and plays in the container, and goes
	 * when it stops.
	 */
	public static void remoteVideoShowsAndGoes(View container, long channel, int uid) {
		long streamId = (long) uid << 32;
		remoteStream(1, channel, uid);
		AppDriver.waitFor("the owner's video", () -> streamView(container, streamId) != null
				&& streamView(container, streamId).isShown());
		// The request string must match exactly, including the channel and the shifted stream id.
		assertTrue(mediaRequests().contains("YCStartSubscribeVideo{userGroupId=" + channel + ", streamId=" + streamId + "}"));
		SolidStreamView video = streamView(container, streamId);
		int colour = ReflectionHelpers.callStaticMethod(SolidStreamView.class, "colorOf",
				ReflectionHelpers.ClassParameter.from(long.class, streamId));
		// The expected colour comes from SolidStreamView's static colorOf for this stream id, so
		// the wait ends once the view draws that stream.
		AppDriver.waitFor("the stream playing", () -> drawn(video) == colour);

		remoteStream(3, channel, uid);
		// After the stop message the view must be gone from the container, and the view object it
		// was must no longer draw the stream's colour.
		assertNull(streamView(container, streamId));
		assertNotEquals(colour, drawn(video));
	}

	/** Holds the mic button down and lets go: the speak indicator shows meanwhile, the media service gets open then close. */
	public static void holdMic(View mic, View usedPan) {
		// Only the requests added after this size are searched for the open, so an earlier open
		// cannot satisfy the check.
		int before = mediaRequests().size();
		touch(mic, MotionEvent.ACTION_DOWN);
		assertTrue(usedPan.isShown());
		assertTrue(mediaRequests().subList(before, mediaRequests().size()).contains("YCOpenMic{}"));
		touch(mic, MotionEvent.ACTION_UP);
		assertTrue(!usedPan.isShown());
		List<String> after = mediaRequests();
		// The close must be the second-to-last request, so exactly one more request follows it
		// after the release.
		assertEquals("YCCloseMic{}", after.get(after.size() - 2));
	}

	@Test
	public void seatedGuestTalksWhileHoldingTheMicButtonBeforeTheGame() throws Exception {
		try (Peer owner = Peer.signIn("13800000131")) {
			// The Peer creates the room by sending a create message with a title, and the guest
			// then finds that room by the Peer's uid.
			Killer.cmsg_create_spy_room c = new Killer.cmsg_create_spy_room();
			c.title = "spy talk";
			owner.send(18000, c);
			ActivityHomePage home = enterFromList("13800000132", owner.uid);
			AppDriver.waitFor("the spy room", () -> SpyRoomTest.room(home) != null
					&& home.findViewById(R.id.spyTakePartInBtn).getVisibility() == View.VISIBLE);
			AppDriver.click(home, R.id.spyTakePartInBtn);
			SpyRoomTest.confirm();
			View mic = home.findViewById(R.id.spyMicBtn);
			AppDriver.waitFor("the mic button", () -> SpyDataMgr.getInstance().getMyInfo() != null && mic.isShown()
					&& mediaLoggedIn(SpyDataMgr.getInstance().gameRoomData.tokenCom.sid) && AppGlobal.audioConnected);

			holdMic(mic, home.findViewById(R.id.spy_micUsedPan));
		}
	}

	@Test
	public void theOwnersVideoShowsInTheRoomAndGoesWhenItStops() throws Exception {
		try (Peer owner = Peer.signIn("13800000133")) {
			Killer.cmsg_create_spy_room c = new Killer.cmsg_create_spy_room();
			c.title = "spy video";
			owner.send(18000, c);
			ActivityHomePage home = enterFromList("13800000134", owner.uid);
			// The wait also needs the owner's player info, the media login for the room's channel
			// and a video connection before the stream message is sent.
			AppDriver.waitFor("the spy room", () -> SpyRoomTest.room(home) != null
					&& SpyDataMgr.getInstance().getPlayerInfoByID(owner.uid) != null
					&& mediaLoggedIn(SpyDataMgr.getInstance().gameRoomData.tokenCom.sid) && AppGlobal.videoConnected);
			// The room's media channel is tokenCom.sid, the same value that mediaLoggedIn was
			// checked against.
			long channel = SpyDataMgr.getInstance().gameRoomData.tokenCom.sid;
			remoteVideoShowsAndGoes(home.findViewById(R.id.playerVideoView), channel, owner.uid);
		}
	}
}
