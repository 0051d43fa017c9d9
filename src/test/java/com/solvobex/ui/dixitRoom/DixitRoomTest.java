package com.solvobex.ui.dixitRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.spyroom.ShadowAudioRecordFrames;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioRecordFrames.class)
public class DixitRoomTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 3000;
		s.bots = 1;
		AppDriver.startServer(s);
	}

	static DixitRoomPan room(ActivityHomePage home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof DixitRoomPan && f.isResumed()) {
				return (DixitRoomPan) f;
			}
		}
		return null;
	}

	static int status() {
		return DixitDataMgr.getInstance().gameRoomData.status;
	}

	static void clickItemLayout(RecyclerView rv) {
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
	}

	static void clickItem(RecyclerView rv, int pos) {
		rv.scrollToPosition(pos);
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
		RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
		assertNotNull("item " + pos, h);
		h.itemView.performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void dixitGameFromCreateTab() {
		ActivityHomePage home = AppDriver.signInByPhone("13800000201");
		AppDriver.click(home, R.id.homeTabCreate);
		((RadioButton) home.findViewById(R.id.createRoomType3)).setChecked(true);
		AppDriver.click(home, R.id.createOkBtn);
		AppDriver.waitFor("the dixit room", () -> room(home) != null && home.findViewById(R.id.dixitRootLayout) != null
				&& home.findViewById(R.id.dixitRootLayout).isShown());
		AppDriver.waitFor("start button", () -> home.findViewById(R.id.dixitStartBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.dixitStartBtn);
		AppDriver.waitFor("chance card choice", () -> status() == 2 && home.findViewById(R.id.selectChanceCardNumLayout).isShown());
		RecyclerView desk = (RecyclerView) home.findViewById(R.id.dixitDesktopCardList);
		System.out.println("desk children " + desk.getChildCount() + " shown " + desk.isShown());
		for (int i = 0; i < 5; i++) {
			clickItem(desk, i);
		}
		AppDriver.click(home, R.id.sendChanceCardNumTv);
		AppDriver.waitFor("round 1, my draw", () -> status() == 3 && AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing());
		AppDriver.latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("status 6", () -> status() == 6);
		System.out.println("hand " + DixitDataMgr.getInstance().dixitHandCard.cardList);
		DixitHandCardPan pan = (DixitHandCardPan) room(home).getChildFragmentManager().findFragmentByTag("DixitHandCardPan");
		System.out.println("pan " + pan + " " + (pan == null ? "" : pan.getDialog().isShowing()));
		RecyclerView hand = (RecyclerView) pan.getDialog().findViewById(R.id.dixitHandCardList);
		int pic = 0;
		while (DixitDataMgr.getInstance().dixitHandCard.cardList.get(pic) < 10000) pic++;
		int card = DixitDataMgr.getInstance().dixitHandCard.cardList.get(pic);
		clickItem(hand, pic);
		AppDriver.click(home, R.id.sendHandCardBtn);
		AppDriver.waitFor("status 9", () -> status() == 9);
		System.out.println("desk " + DixitDataMgr.getInstance().gameRoomData.cardList + " results " + DixitDataMgr.getInstance().dixitRoundResults);
		AppDriver.click(home, R.id.dixitPassBtn);
		AppDriver.waitFor("status 7", () -> status() == 7);
		System.out.println("round 2 hand " + DixitDataMgr.getInstance().dixitHandCard.cardList);
		pic = 0;
		while (DixitDataMgr.getInstance().dixitHandCard.cardList.get(pic) < 10000) pic++;
		clickItem(hand, pic);
		AppDriver.click(home, R.id.sendHandCardBtn);
		AppDriver.waitFor("status 8", () -> status() == 8);
		RecyclerView deskList = (RecyclerView) home.findViewById(R.id.dixitDesktopCardList);
		boolean voted = false;
		for (int i = 0; i < deskList.getAdapter().getItemCount() && !voted; i++) {
			deskList.scrollToPosition(i);
			clickItemLayout(deskList);
			RecyclerView.ViewHolder h = deskList.findViewHolderForAdapterPosition(i);
			View vote = h == null ? null : h.itemView.findViewById(R.id.voteBtn);
			if (vote != null && vote.getVisibility() == View.VISIBLE) {
				vote.performClick();
				voted = true;
			}
		}
		assertTrue(voted);
		AppDriver.waitFor("status 9", () -> status() == 9);
		AppDriver.click(home, R.id.dixitPassBtn);
		AppDriver.waitFor("the result", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.solvobex.ui.spyroom.SpyResultPan
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("title " + ((android.widget.TextView) d.findViewById(R.id.resultTitleTxt)).getText());
	}
}
