/*
 * Custom view group that draws one player's head, made of a background circle, a head image and
 * the player's position number, plus the positions that player voted for. The vote positions are
 * laid out to the right of the head in columns of two. setData stores the vote, the player and the
 * position list, then adds one text view per voted position. onMeasure widens the view by one vote
 * column for every two texts. onLayout centres the head parts and places the vote texts column by
 * column. Detaching from the window clears the vote and removes every vote text.
 */
package com.solvobex.ui.killerroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.PlayerInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.DisplayUtil;

import java.util.LinkedList;

/**
 * 自定义的房间里面玩家头像显示组件，投票的位置文字显示在头像右侧，每列两个;
 * 有投票了，该UI的宽度要增大，增加的宽度为 - 投票列数 * 投票单个占位的宽度;
 */
public class HelpPanPlayer extends ViewGroup{
	private ImageView circleBgImg, headImg;
	private TextView posText;
	private Killer.msg_vote voteData = null; // 在service给我发送投票的时候资源
	private PlayerInfo playerInfo; // 对应投票数据的玩家
	private int[] votePosList; // 被投票的位置列表
	private LinkedList<TextView> votePosTxtList = new LinkedList<TextView>();
	
	/**
	 * Sizes are converted to pixels once, when the view is built.
	 */
	private final int HEAD_ALIGN_W = DisplayUtil.getPx(105);
	private final int HEAD_ALIGN_H = DisplayUtil.getPx(105);
	private final int VOTE_WIDTH = DisplayUtil.getPx(45); // 每个投票的显示宽度
	private final int VOTE_TXT_H = DisplayUtil.getPx(50);
	
	public HelpPanPlayer(Context context) {
		super(context);
		initUI();
	}
	public HelpPanPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}
	public HelpPanPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		voteData = null;
		// Pops and removes each vote text so that a re-attached view starts with no vote texts.
		while(votePosTxtList.size() > 0){
			TextView t = votePosTxtList.pop();
			if(t.getParent() != null){
				removeView(t);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v.getVisibility() != GONE) {
				measureChild(v, widthMeasureSpec, heightMeasureSpec);
			}
		}
		
		// Height is always the head height. For example, 5 vote texts give ceil(2.5) = 3 columns,
		// so the width is HEAD_ALIGN_W + 3 × VOTE_WIDTH.
		int w = HEAD_ALIGN_W;
		int h = HEAD_ALIGN_H;
		int voteNum = votePosTxtList.size();
		if(voteData != null || voteNum > 0){
			w += Math.ceil(voteNum / 2.0f) * VOTE_WIDTH;
		}
		setMeasuredDimension(w, h);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		setCenterView(circleBgImg);
		setCenterView(headImg);
		// The position number is centred horizontally and sits on the bottom edge of the head
		// area.
		setViewPos(posText, (HEAD_ALIGN_W - posText.getMeasuredWidth()) >> 1, HEAD_ALIGN_H - posText.getMeasuredHeight());
		
		int x,y;
		TextView txt;
		int voteNum = votePosTxtList.size();
		
		for(int i=0; i<voteNum; i++){
			txt = votePosTxtList.get(i);
			
			// Even indexes go in the top row and odd indexes in the second row, with a new column
			// every two. Because refreshUI uses push, the list is in reverse order: positions [4,
			// 7, 9] are stored as [9, 7, 4], so 9 sits at the top of the first column.
			x = HEAD_ALIGN_H + (i/2 * VOTE_WIDTH);
			y = (i % 2) * VOTE_TXT_H;
			
			setViewPos(txt, x, y, VOTE_WIDTH);
		}
	}
	
	private void setCenterView(View v){
		int vw = v.getMeasuredWidth();
		int vh = v.getMeasuredHeight();
		
		// Halving by shift centres the view in the head area. For example, (105 - 80) >> 1 = 12.
		int l = (HEAD_ALIGN_W - vw) >> 1;
		int t = (HEAD_ALIGN_H - vh) >> 1;
		
		v.layout(l, t, l + vw, t + vh);
	}
	
	private void setViewPos(View v, int x, int y){
		int vw = v.getMeasuredWidth();
		int vh = v.getMeasuredHeight();
		v.layout(x, y, x + vw, y + vh);
	}
	
	/**
	 * Vote texts are forced to the fixed column width so that the columns line up.
	 */
	private void setViewPos(View v, int x, int y, int w){
		int vw = w;
		int vh = v.getMeasuredHeight();
		v.layout(x, y, x + vw, y + vh);
	}
	
	private void initUI(){	
		// circleBgImg is added after headImg, so by default it draws on top of it.
		headImg = createCenterHeadView(R.drawable.player_default_small);
		circleBgImg = createCenterHeadView(R.drawable.game_player_me);
		
		posText = new TextView(getContext());
		posText.setTextColor(0xFFFFFFFF);
		posText.setTextSize(14);
		posText.setShadowLayer(1.0f, 2, 2, 0xFF000000);
		addView(posText);
		
		votePosTxtList = new LinkedList<TextView>();;
	}
	
	/**
	 * 创建一个中心View
	 * @param resID
	 */
	private ImageView createCenterHeadView(int resID){
		ImageView v = new ImageView(getContext());
		if(resID > 0){
			v.setImageResource(resID);
		}
		// The 0.8 scale only affects drawing; the measured size used for centring stays unscaled.
		v.setScaleX(0.8f);
		v.setScaleY(0.8f);
		addView(v);
		return v;
	}
	
	/**
	 * 当有内容更新的时候需要立刻刷新界面;
	 */
	private void refreshUI(){
		// Needs both the vote and the player; votePosList is then read without a check, so it must
		// be set as well.
		if(null == voteData || null == playerInfo){
			return;
		}
		
		int itemUid = voteData.uid;
		// The background circle marks whether the vote belongs to the logged-in account.
		if(itemUid == AppGlobal.account.uid){
			circleBgImg.setImageResource(R.drawable.game_player_me);
		}else{
			circleBgImg.setImageResource(R.drawable.game_player_common);
		}
		
		// 玩家头像的位置;
		int pos = playerInfo.pos;
		posText.setText(""+pos);
		
		// 被投票人的位置
		int voteNum = votePosList.length;
		TextView txt;
		// New texts are added on every call; texts from earlier calls stay until the view is
		// detached.
		for(int i=0; i<voteNum; i++){
			txt = new TextView(getContext());
			txt.setTextColor(0xFFFFE13E);
			txt.setTextSize(12);
			pos = votePosList[i];
			txt.setText(""+pos);
			votePosTxtList.push(txt);
			addView(txt);
		}
	}
	
	public void setData(Killer.msg_vote v, PlayerInfo p, int[] posList){
		voteData = v;
		playerInfo = p;
		votePosList = posList;
		
		refreshUI();
		invalidate();
	}
}
