/*
 * Bottom-anchored, fully transparent help dialog with two radio tabs: vote records and help tips.
 * onCreate inflates the layout, sizes it to the screen width and a fixed height, and hides both
 * panes. Each time the dialog is shown, onStart re-checks the last chosen tab and shows its pane.
 * Switching tabs always hides both panes before showing the selected one and remembers the choice
 * for the next show. Both showing and dismissing the dialog post a bottom-bar refresh to the game
 * room handler.
 */
package com.solvobex.ui.killerroom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.utils.UIHandler;

public class GameHelpPan extends Dialog {
	private Context context;
	private GameHelpPan self;
	private View myView;
	private ImageButton backBtn;
	
	/**
	 * Holds a radio button id, not an index. It is set to the vote tab in initUI and kept across
	 * dismiss and show, so reopening returns to the last tab.
	 */
	private int lastTabCheckId = 0;
	private RadioGroup tabGroup;
	private HelpVotePan votePan;
	private View tipsPan;
	private int tab0VoteRecId = 0;
	private int tab1helpId = 0;
	
	public GameHelpPan(Context context) {
		super(context);
		this.context = context;
		self = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setDimAmount(0.0f); // 背景全透明
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		myView =LayoutInflater.from(context).inflate(R.layout.viewgroup_game_tips_pan,null);
		setContentView(myView);
		
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = AppGlobal.SCEEN_W;
		lp.height = context.getResources().getDimensionPixelOffset(R.dimen.game_room_help_pan_height);
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		
		initUI();
		initEvent();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 指定初始选中项
		tabGroup.check(lastTabCheckId);
		onTabIdxChg(lastTabCheckId);
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_BARBOTTOM_REFRESH);
	}
	
	private void initUI(){
		backBtn = (ImageButton)myView.findViewById(R.id.helpPanBackBtn);
		tabGroup = (RadioGroup)myView.findViewById(R.id.roomHelpPanTabGroup);
		votePan = (HelpVotePan)myView.findViewById(R.id.helpVotePan);
		tipsPan = myView.findViewById(R.id.helpTipsSv);
		
		tab0VoteRecId = R.id.roomHelpPanTab0VoteRec;
		tab1helpId = R.id.roomHelpPanTab1Help;
		lastTabCheckId = tab0VoteRecId;
		
		hideAllPan();
	}
	
	/**
	 * 隐藏所有分页的界面
	 */
	private void hideAllPan(){
		// Uses INVISIBLE rather than GONE, so hidden panes keep their layout space.
		if(votePan.getVisibility() == View.VISIBLE){
			votePan.setVisibility(View.INVISIBLE);
		}
		if(tipsPan.getVisibility() == View.VISIBLE){
			tipsPan.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示投票记录界面
	 */
	private void showVoteRecPan(){
		// Sends a vote record request to the server, then has the pane redraw.
		MessageSend.getInstance().s12005GetVoteRec();
		votePan.setVisibility(View.VISIBLE);
		votePan.refreshData();
	}
	
	/**
	 * 显示帮助提示界面
	 */
	private void showTipsPan(){
		tipsPan.setVisibility(View.VISIBLE);
	}
	
	private void onTabIdxChg(int checkedID){
		hideAllPan();
		// An id matching neither tab leaves both panes hidden but is still remembered as the last
		// tab.
		if(checkedID == tab0VoteRecId){
			showVoteRecPan();
		}else if(checkedID == tab1helpId){
			showTipsPan();
		}
		lastTabCheckId = checkedID;
	}
	
	private void initEvent(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.dismiss();
			}
		});
		
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTabIdxChg(checkedId);
			}
		});
		
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_BARBOTTOM_REFRESH);
			}
		});
	}
}
