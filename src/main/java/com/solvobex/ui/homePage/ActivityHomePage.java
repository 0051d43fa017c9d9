package com.solvobex.ui.homePage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.ui.base.baseActivity.BaseActivity;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.homePage.tabfragment.CreateTabFragment;
import com.solvobex.ui.homePage.tabfragment.MyPageTabFragment;
import com.solvobex.ui.roomlist.FragmentRoomListViewPage;
import com.solvobex.utils.EventMgr;

/**
 * The home page after sign-in: three tabs (room lists, create room, my page) over a bottom bar.
 * Pages started from the tabs stack over them in homePgFragmentLayout; the bar hides while such a
 * page covers the tabs (MAIN_FRAGMENT_SHOW with OTHER) and shows again on ROOMLIST or MYPAGE.
 * The back and enter keys are handed to the pages that listen for KEYCODE_BACK / KEYCODE_ENTER.
 */
public class ActivityHomePage extends BaseActivity {

	public BottomBar mBottomBar;

	private final SupportFragment[] tabs = new SupportFragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		AppGlobal.appCurActivity = this;

		if (savedInstanceState != null) {
			for (int i = 0; i < tabs.length; i++) {
				tabs[i] = (SupportFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
			}
		}
		if (tabs[0] == null) tabs[0] = FragmentRoomListViewPage.newInstance();
		if (tabs[1] == null) tabs[1] = CreateTabFragment.newInstance();
		if (tabs[2] == null) tabs[2] = MyPageTabFragment.newInstance();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (!tabs[i].isAdded()) {
				ft.add(R.id.homePgFragmentLayout, tabs[i], "tab" + i);
			}
			if (i > 0) {
				ft.hide(tabs[i]);
			}
		}
		ft.commit();

		mBottomBar = new BottomBar(findViewById(R.id.homeBottomBar), new int[]{R.id.homeTabRoomList, R.id.homeTabCreate, R.id.homeTabMyPage});
		mBottomBar.setCurrentItem(0);
		EventMgr.reg(EventMsg.MAIN_FRAGMENT_SHOW, this, "onMainFragmentShow");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppGlobal.appCurActivity = this;
	}

	@Override
	protected void onDestroy() {
		EventMgr.del(EventMsg.MAIN_FRAGMENT_SHOW, this, "onMainFragmentShow");
		if (AppGlobal.appCurActivity == this) {
			AppGlobal.appCurActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Pages that listen for KEYCODE_BACK go back themselves; without such a listener the back key
	 * takes the page stack's way. ENTER is handed on to its listeners and then handled as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && EventMgr.hasListener(EventMsg.KEYCODE_BACK)) {
			EventMgr.dispatch(EventMsg.KEYCODE_BACK);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			EventMgr.dispatch(EventMsg.KEYCODE_ENTER);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onMainFragmentShow(AppGlobal.fragmentType type) {
		mBottomBar.setVisibility(type == AppGlobal.fragmentType.OTHER ? View.GONE : View.VISIBLE);
	}

	/**
	 * The bottom tab bar: a tap on a tab shows that tab's fragment and hides the others.
	 */
	public class BottomBar {
		private final View bar;
		private final TextView[] items;
		private int current = -1;

		BottomBar(View bar, int[] itemIds) {
			this.bar = bar;
			items = new TextView[itemIds.length];
			for (int i = 0; i < itemIds.length; i++) {
				final int idx = i;
				items[i] = (TextView) bar.findViewById(itemIds[i]);
				items[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(idx);
					}
				});
			}
		}

		public void setCurrentItem(int idx) {
			for (int i = 0; i < items.length; i++) {
				items[i].setTextColor(i == idx ? Color.rgb(0xE0, 0x40, 0x40) : Color.DKGRAY);
			}
			if (idx == current) {
				return;
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < tabs.length; i++) {
				if (i == idx) {
					ft.show(tabs[i]);
				} else {
					ft.hide(tabs[i]);
				}
			}
			ft.commit();
			current = idx;
		}

		public void setVisibility(int visibility) {
			bar.setVisibility(visibility);
		}
	}
}
