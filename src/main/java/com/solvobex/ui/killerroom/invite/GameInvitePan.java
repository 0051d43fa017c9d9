/*
 * Shows a bottom-anchored dialog with two swipeable tabs, a friend-invite list and an applications
 * list, each a child fragment. onCreateView removes the title and the dimming, inflates the layout
 * and runs init. init finds the views, builds both tab fragments and a pager adapter over them,
 * wires the back button, then passes the titles and the pager to the indicator. onStart then sets
 * the window's placement, background and size.
 */
package com.solvobex.ui.killerroom.invite;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.components.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;

public class GameInvitePan extends DialogFragment {



	private ImageButton backBtn;
	private View myView;
	private GameInvitePan self;
	private ViewPager viewPager;
	private ViewPagerIndicator vpIndicator;
	private PagerAdapter mAdapter;
	/**
	 * Titles are matched to tabContents by index, so their order must follow the order initData
	 * adds the fragments: the invite tab first, the applications tab second.
	 */
	private String[] mTitles = new String[] { "好友邀请", "观众申请"};
	private ArrayList<Fragment> tabContents = new ArrayList<>();

	private GameInviteTabFm tabInviteFm;
	private GameInviteTabApplysFm tabApplysFm;


	public GameInvitePan() {
		super();
		self = this;
		tabInviteFm = null;
		tabApplysFm = null;

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(STYLE_NO_TITLE);
		getDialog().getWindow().setDimAmount((float) 0.0);  // 设置背景全透明
		myView = inflater.inflate(R.layout.game_room_invite, container, false);
		init();
		return myView;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	private void init() {
		initUI();
		initData();
		initEvent();


		// Runs after initData so the adapter already exists; the indicator starts on page 0, the
		// invite tab.
		vpIndicator.setTitles(Arrays.asList(mTitles));
		viewPager.setAdapter(mAdapter);
		vpIndicator.setViewPager(viewPager, 0);
	}

	private void initUI() {
		int color = this.getResources().getColor(R.color.colorTipsPanTipGreen);
		vpIndicator = (ViewPagerIndicator) myView.findViewById(R.id.inviteVpIndicator);
		vpIndicator.setIndicatorColor(color);
		vpIndicator.setTextColor(color);
		vpIndicator.setTextSize(20);
		viewPager = (ViewPager) myView.findViewById(R.id.inviteViewPager);
		backBtn = (ImageButton) myView.findViewById(R.id.backBtn);
	}




	private void initEvent() {
		// 关闭窗口
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public	void onClick(View v) {
				self.dismiss();
			}
		});





	}


	private void initData() {
		// The null checks keep a second onCreateView on the same instance from adding the
		// fragments again, which would give four pages for two titles.
		if (tabInviteFm == null) {
			tabInviteFm = new GameInviteTabFm();
			tabContents.add(tabInviteFm);
		}
		if (tabApplysFm == null) {
			tabApplysFm = new GameInviteTabApplysFm();
			tabContents.add(tabApplysFm);
		}

		// The child fragment manager makes the tab fragments belong to this dialog rather than to
		// its host activity.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return tabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return tabContents.get(position);
			}
		};
	}


	@Override
	public void onStart() {
		super.onStart();
		// Applied on every start: the window is anchored to the bottom edge, given the screen
		// width from AppGlobal and a fixed height from a dimension resource.
		android.view.WindowManager.LayoutParams lay_params = getDialog().getWindow().getAttributes();
		lay_params.gravity = android.view.Gravity.BOTTOM;
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		getDialog().getWindow().setAttributes(lay_params);
		getDialog().getWindow().setLayout(AppGlobal.SCEEN_W, this.getResources().getDimensionPixelOffset(R.dimen.game_room_help_pan_height));
	}
	@Override
	public void onDetach() {
		super.onDetach();

	}


}
