/*
 * Pop-up dialog that shows the result of a finished game room round. onCreate sizes the window to
 * three quarters of the screen width, inflates the layout, then binds views and listeners. onStart
 * fills the views each time the dialog is shown by reading the shared result notice from
 * GameRoomDataMgr. The notice supplies the winning side, the game time and a roster of each
 * player's position, career and score. When the dialog is dismissed by any means, it posts the
 * game-over event to the game room handler.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.DateUtil;
import com.solvobex.utils.UIHandler;
import com.solvobex.utils.UIUtil;

/**
 * 游戏结果弹出界面
 */
public class FmGameRoomResult extends Dialog {
	private Context context;
	private View myView;
	/**
	 * Lets the anonymous click listener reach this dialog.
	 */
	private FmGameRoomResult self;
	private ImageView bannerView;
	private TextView titleText, careerTxt, nameTxt, timeTxt, myInfoTxt, scoreTxt;
	private ViewGroup myInfoGrp;
	/**
	 * Fixed when the dialog is built, e.g. a 1080 px screen gives 810 px; the split lines are 80%
	 * of that, 648 px.
	 */
	private final int PAN_W = (int)(AppGlobal.SCEEN_W * 0.75);
	private Button okBtn;
	
	public FmGameRoomResult(Context context) {
		super(context);
		this.context = context;
		self = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0xCCFFFFFF));
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = PAN_W;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		
		myView =LayoutInflater.from(context).inflate(R.layout.fragment_fm_game_room_result,null);
		setContentView(myView);
		
		initUI();
		initEvent();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		refreshInfo();
	}
	
	private void initUI(){
		titleText = (TextView)myView.findViewById(R.id.resultTitleTxt);
		
		bannerView = (ImageView)myView.findViewById(R.id.resultPanBannerBg);
		UIUtil.setViewSize(bannerView, PAN_W, 36);
		
		careerTxt = (TextView)myView.findViewById(R.id.resultCareerTxt);
		myInfoGrp = (ViewGroup)myView.findViewById(R.id.resultInfoGroup);
		nameTxt = (TextView)myView.findViewById(R.id.resultMyNameTxt);
		timeTxt = (TextView)myView.findViewById(R.id.resultPanTimeTxt);
		myInfoTxt = (TextView)myView.findViewById(R.id.resultMyInfoTxt);
		scoreTxt = (TextView)myView.findViewById(R.id.resultScoreTxt);
		
		// Kept hidden until refreshInfo finds the current account in the roster.
		myInfoGrp.setVisibility(View.GONE);
		
		View splitLine = myView.findViewById(R.id.gameResultSplitLine1);
		UIUtil.setViewSize(splitLine, (int)(PAN_W * 0.8), 1);
		
		splitLine = myView.findViewById(R.id.gameResultSplitLine2);
		UIUtil.setViewSize(splitLine, (int)(PAN_W * 0.8), 1);
		
		okBtn = (Button)myView.findViewById(R.id.resultOkBtn);
	}
	
	private void initEvent(){
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing here also triggers the dismiss listener below, so the game-over event
				// is sent once the dialog closes.
				self.dismiss();
			}
		});
		
		setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_GAME_OVER_1);
			}
		});
	}
	
	public void refreshInfo(){
		// titleText is only set by initUI in onCreate, so a call made before the dialog is first
		// created does nothing.
		if(null == titleText){
			return;
		}
		
		Killer.smsg_result_notice notice = GameRoomDataMgr.getInstance().gameRoomData.resultData;
		// Set before the null check so the dialog still shows a title when no result notice has
		// arrived.
		titleText.setText("平民警察胜利");
		if (null == notice) {
			return;
		}
		
		// winCareer 2 picks the killer text and colour, 3 the common text, and any other value the
		// default text in the same blue.
		if (2 == notice.winCareer) {
			titleText.setTextColor(0xFFE57B89);
			titleText.setText(UIUtil.getString(R.string.abc_game_result_killer));
		} else if(3 == notice.winCareer) {
			// 平民获胜---3
			titleText.setTextColor(0xFF3AA9FF);
			titleText.setText(UIUtil.getString(R.string.abc_game_result_common));
		} else {
			titleText.setTextColor(0xFF3AA9FF);
			titleText.setText(UIUtil.getString(R.string.abc_game_result_default));
		}
		
		timeTxt.setText(UIUtil.getString(R.string.abc_game_result_time) + DateUtil.getTime(notice.time, ""));
		
		boolean isPlayer = false;
		int myCareer = 0;
		Killer.msg_killer_result info = null;
		
		// 原始数据先加上角色的中文名，末尾加一个空格;
		String killerContent = UIUtil.getString(R.string.abc_game_result_carrer_killer) + " ";
		String copContent = UIUtil.getString(R.string.abc_game_result_carrer_cop) + " ";
		String commonContent = UIUtil.getString(R.string.abc_game_result_carrer_normal) + " ";
		
		// Each career line lists every matching position, but its score is overwritten in the
		// loop, so it ends up as the score of the last roster entry with that career.
		int killerScore = 0, copScore = 0, comScore = 0;
		
		int len = notice.killerResults.length;
		for(int i=0; i<len; i++){
			Killer.msg_killer_result result = notice.killerResults[i];
			// Roster grouping: career 2 goes to the killer line, 3 to the cop line, everything
			// else to the common line. For example, killers at positions 3 and 7 with scores 10
			// and 12 give the killer name followed by "3  7  " and a killer score of 12.
			if (2 == result.career) {
				killerContent = killerContent + result.pos + "  ";
				killerScore = result.score;
			} else if(3 == result.career) {
				copContent = copContent + result.pos + "  ";
				copScore = result.score;
			} else {
				commonContent = commonContent + result.pos + "  ";
				comScore = result.score;
			}
			
			// Marks the row belonging to the logged-in account. If the uid appears more than once,
			// the last match is kept.
			if(result.uid == AppGlobal.account.uid){
				isPlayer = true;
				myCareer = result.career;
				info = result;
			}
		}
		
		String scoreText = UIUtil.getString(R.string.killer_result_score);
		// The format string takes the three group scores in the order killer, cop, common.
		scoreText = String.format(scoreText, killerScore, copScore, comScore);
		scoreTxt.setText(scoreText);
		
		careerTxt.setText(killerContent + "\n"
				+ copContent + "\n"
				+ commonContent);
		
		// info is only non-null here, because isPlayer and info are set together.
		if(isPlayer){ // 显示玩家的得分情况
			myInfoGrp.setVisibility(View.VISIBLE);
			String msg = UIUtil.getString(R.string.abc_game_result_info);
			msg = String.format(msg, KillerGameRoomConst.getCareerStr(myCareer), info.score);
			myInfoTxt.setText(msg);
			nameTxt.setText(AppGlobal.account.detailInfo.nick);
		}else{
			myInfoGrp.setVisibility(View.GONE);
		}
	}
}
