/*
 * Bottom-anchored, transparent dialog listing the users in the shared donate list, each with a
 * button to invite them as the watch man. onCreate requests the list from the server and wraps
 * AppGlobal.account.donateUsers in an adapter. A pull-to-refresh sends the request again and
 * remembers the scroll offset. When the USER_GET_DONATE_LIST event fires, EventMgr calls
 * updateRoomListUI by its method name to redraw the rows. The event is registered on each show and
 * removed on stop. Invite clicks are rate limited per user by a 30-second cooldown that is tracked
 * in this dialog.
 */
package com.solvobex.ui.killerroom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.components.adapter.abslistview.CommonAdapter;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 观察员弹出界面
 */
public class GameWatchManPan extends Dialog implements SwipeRefreshLayout.OnRefreshListener{
	private Context myContext;
	private GameWatchManPan self;
	private View myView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView ;
    private WatchManListAdapter listViewAdapter;
	private ImageButton backBtn;
	
	/**
	 * Invite cooldown in milliseconds: 30 000 ms, i.e. 30 s.
	 */
	private final int INVITE_CD = 1000 * 30;
	/**
	 * Maps a user uid to the time of that user's last accepted invite click, in ms. It lives as
	 * long as this dialog object, so cooldowns survive a dismiss and reshow.
	 */
	private HashMap<Integer, Long> inviteCdMaps = new HashMap<Integer, Long>();
	private int listViewScrollY = 0; // 保留list滚动的位置
	private Context context;
	
	public GameWatchManPan(Context context) {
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
		
		myView =LayoutInflater.from(context).inflate(R.layout.fmd_game_watch_man_pan,null);
		setContentView(myView);
		
		initData();
		initUI();
		initEvent();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Window size and gravity are reapplied on every show: full screen width, fixed height,
		// pinned to the bottom.
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = AppGlobal.SCEEN_W;
		lp.height = context.getResources().getDimensionPixelOffset(R.dimen.game_room_help_pan_height);
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		// Registered again on each show, since onStop removes it.
		EventMgr.reg(EventMsg.USER_GET_DONATE_LIST, self, "updateRoomListUI");
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventMgr.del(EventMsg.USER_GET_DONATE_LIST, self, "updateRoomListUI");
	}
	
	private void initData(){
		rspListData();
	}
    
	private void initUI(){
		swipeRefreshLayout = (SwipeRefreshLayout)myView.findViewById(R.id.swipeRefreshLayout);
		backBtn = (ImageButton)myView.findViewById(R.id.watchManPanBackBtn);
		
		listView = (ListView)myView.findViewById(R.id.watchManlistView);
		listView.setDividerHeight(0); // 去掉分割线
		
		if(listViewAdapter == null){
			// The adapter holds the shared donateUsers list itself, so changes to that list appear
			// after notifyDataSetChanged.
			listViewAdapter = new WatchManListAdapter(myView.getContext(), R.layout.watch_man_item, AppGlobal.account.donateUsers);
		}
		listView.setAdapter(listViewAdapter);
	}
	
	private void initEvent(){
		swipeRefreshLayout.setOnRefreshListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.dismiss();
			}
		});
		
		EventMgr.reg(EventMsg.USER_GET_DONATE_LIST, self, "updateRoomListUI");
	}
	
	/**
	 * 记录列表滚动位置并重新请求列表数据;
	 */
	private void updateRoomListData(){
		// Saved so that updateRoomListUI can restore the same offset after the list reloads.
		listViewScrollY = listView.getScrollY();
		rspListData();
	}
	
	private void rspListData(){
		MessageSend.getInstance().s12030GetWatchManList(AppGlobal.account.uid);
	}
	
	/**
	 * Reached through EventMgr by its name string, so renaming it breaks the event hookup. It
	 * stops the refresh spinner, redraws the rows and restores the saved scroll.
	 */
	private void updateRoomListUI(){
		swipeRefreshLayout.setRefreshing(false);
		listViewAdapter.notifyDataSetChanged();
		listView.setScrollY(listViewScrollY);
	}

	@Override
	public void onRefresh() {
		updateRoomListData();
	}
	
	/**
	 * 适配器
	 */
    class WatchManListAdapter extends CommonAdapter<Killer.msg_donate_user>{
    	private LayoutInflater mInflater;
    	private Context context;
    	private ArrayList<Killer.msg_donate_user> list;
		
		public WatchManListAdapter(Context context, int layoutId,
				ArrayList<Killer.msg_donate_user> datas) {
			super(context, layoutId, datas);
			list = datas;
		}
		
		public int getCount() {
			return list.size();
		}
		
		/**
		 * Out-of-range positions return null, which convert renders as an empty row.
		 */
		public Killer.msg_donate_user getItem(int position) {
			if(position>=0 && position<list.size()){
				return list.get(position);
			}else{
				return null;
			}
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		protected void convert(final ViewHolder viewHolder, final Killer.msg_donate_user item, final int position) {
			// A negative id hides the invite button, 0 means nobody is invited yet, and a positive
			// id is the uid of the invited user.
			int nowWatchManID = GameRoomDataMgr.getInstance().gameRoomData.getWatchManID();
			
			// An empty row shows order "0", blank text and no button.
			if(item == null){
				viewHolder.setText(R.id.watchManorderTxt, "0");
				viewHolder.setText(R.id.watchManItemNameTxt, "");
				viewHolder.setText(R.id.watchManDonateTxt, "");
				viewHolder.setVisible(R.id.watchManInviteBtn, false);
				return;
			}
			
			final long nowT = System.currentTimeMillis();
			Long lastClickObj = inviteCdMaps.get(item.uid);
			final long lastClickT = lastClickObj==null ? 0 : lastClickObj;
			
			viewHolder.setText(R.id.watchManorderTxt, ""+(position+1));
			viewHolder.setText(R.id.watchManItemNameTxt, item.accname);
			viewHolder.setText(R.id.watchManDonateTxt, item.donate+"钻");
			
			if(nowWatchManID < 0){
				viewHolder.setVisible(R.id.watchManInviteBtn, false);
			}else{
				viewHolder.setVisible(R.id.watchManInviteBtn, true);
			}
			
			// 3/3 邀请成功的显示邀请成功的背景
			// 2/3 已经有其他人被邀请的时候
			// 1/3 还没有人被邀请的时候
			if(nowWatchManID > 0){
				// Once someone is invited, their row shows the success icon and the other rows
				// show the not-invited icon; clicks are cleared on all rows.
				int resID = item.uid == nowWatchManID ? 
						R.drawable.watch_man_success_icon
						: R.drawable.watch_man_uninvite_icon;
				viewHolder.setBackgroundRes(R.id.watchManInviteBtn, resID);
				viewHolder.setOnClickListener(R.id.watchManInviteBtn, null);
			}else if(nowWatchManID == 0){
				// The background reflects the cooldown at bind time. For example, a click 12 s ago
				// gives 12 000 < 30 000, so the wait icon is shown.
				viewHolder.setBackgroundRes(R.id.watchManInviteBtn, 
						(nowT - lastClickT) < INVITE_CD ? R.drawable.watch_man_wait_icon : R.drawable.watch_man_invite_btn);
				
				viewHolder.setOnClickListener(R.id.watchManInviteBtn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long nt = System.currentTimeMillis();
						Long ltObj = inviteCdMaps.get(item.uid);
						long lt = ltObj==null ? 0 : ltObj;
						// Remaining whole seconds, truncated. For example, 12.5 s elapsed gives 17
						// 500 / 1000 = 17, so the tip says 17. At 29.5 s elapsed the result is 0
						// and the invite goes through. With no earlier click, lt is 0, so left is
						// negative.
						int left = (int) ((INVITE_CD - (nt-lt)) / 1000);
						
						if(left > 0){
							String msg = UIUtil.getString(R.string.abc_game_player_watch_man_al3);
							UIUtil.showTips(String.format(msg, left));
						}else{
							// The click time is recorded and the wait icon is set before the
							// request is sent, so the cooldown starts at once.
							inviteCdMaps.put(new Integer(item.uid), new Long(nt));
							viewHolder.setBackgroundRes(R.id.watchManInviteBtn, R.drawable.watch_man_wait_icon);
							MessageSend.getInstance().s12020Help(item.uid);
						}
					}
				});
			}
		}
    }
}
