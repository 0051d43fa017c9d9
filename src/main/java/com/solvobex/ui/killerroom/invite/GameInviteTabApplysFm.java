/*
 * Lists the users in the room's apply list and sends an agree request for whichever one is tapped.
 * onResume registers for GAME_APPLY_LIST_CHG and requests the list. When that event fires,
 * onApplyListChg re-reads applyUserList from GameRoomDataMgr, refreshes the adapter and stops the
 * refresh spinner. A pull-to-refresh saves the list's scroll offset before requesting again, so
 * the offset can be restored when the new list arrives. onStop removes the registration that
 * onResume adds.
 */
package com.solvobex.ui.killerroom.invite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

public class GameInviteTabApplysFm extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View myView;
    private ListView listView;
    private GameApplyListAdapter listViewAdapter;
    private GameInviteTabApplysFm self;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scroll offset captured on pull-to-refresh and reapplied after the next list update; it stays
     * 0 until the first pull.
     */
    private int listViewScrollY = 0;

    public GameInviteTabApplysFm() {
        myView = null;
        self = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // self is set here rather than in the constructor, and initEvent and onStop both pass it
        // to EventMgr, so both depend on onCreateView having run first.
        self = this;
        myView = inflater.inflate(R.layout.game_room_invite_tab_apply_fm, container, false);
        return myView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because it looks up views in myView, which onCreateView has already
        // inflated.
        init();

    }
    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered in onResume and removed in onStop, so it stays attached only
        // while the tab is started; the list request goes out after the handler is registered.
        initEvent();
        rspListData();
    }
    @Override
    public void onStop() {
        super.onStop();
        // 删除网络消息通知
        EventMgr.del(EventMsg.GAME_APPLY_LIST_CHG,self, "onApplyListChg");

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private void init() {
        initUI();
        initData();

    }
    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) myView.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) myView.findViewById(R.id.inviteApplyListView);

        // The adapter is created once and kept across view rebuilds, but the ListView is new each
        // time, so setAdapter runs on every initUI.
        if (listViewAdapter == null)
            listViewAdapter = new GameApplyListAdapter(myView.getContext(), GameRoomDataMgr.getInstance().gameRoomData.applyUserList);
        listView.setAdapter(listViewAdapter);
    }
    private void initData(){

    }
    private void onApplyListChg() {
        // Reached through EventMgr by the name passed in initEvent; it stops the spinner whether
        // the load came from a pull or from onResume.
        swipeRefreshLayout.setRefreshing(false);
        listViewAdapter.setData( GameRoomDataMgr.getInstance().gameRoomData.applyUserList);
        listViewAdapter.notifyDataSetChanged();
        // Reapplies the offset saved by updateRoomListData; after a load triggered by onResume, it
        // reuses whatever value was saved last.
        listView.setScrollY(listViewScrollY);
    }
    private void initEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        EventMgr.reg(EventMsg.GAME_APPLY_LIST_CHG,self,"onApplyListChg");
    }
    private void onItemClick(View v, int position) {

    }
    private void rspListData() {
        MessageSend.getInstance().s12027GetApplyList();
    }


    private void updateRoomListData() {
        // Saved before the request so that onApplyListChg can return the list to the same offset.
        listViewScrollY = listView.getScrollY();
        rspListData();
    }
    private void updateWait() {
    }
    private void updateListData() {
    }

    @Override
    public void onRefresh() {
        updateRoomListData();
    }



    /**
     * Adapter over a plain array of msg_user; the constructor and setData both replace null with
     * an empty array, so getCount returns 0 rather than failing.
     */
    public class GameApplyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        private Killer.msg_user[] list;

        public GameApplyListAdapter(Context context, Killer.msg_user[] list){
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
            this.list = ( list == null ? (new Killer.msg_user[0]) : list);
        }

        public void setData(Killer.msg_user[] ll) {
            list = ( ll == null ? (new Killer.msg_user[0]) : ll);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Reads list[position] directly; a null entry gives a blank row with its button
            // hidden.
            final Killer.msg_user listInfo = list[position];
            ViewHolder viewHolder = null;
            // First use inflates the row and caches its views in a ViewHolder tag; recycled rows
            // reuse that holder.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.invite_player_list_item, null);
                viewHolder.nickTxt = (TextView) convertView.findViewById(R.id.nickTxt);
                viewHolder.signTxt = (TextView)convertView.findViewById(R.id.signTxt);
                viewHolder.okBtn = (Button)convertView.findViewById(R.id.inviteBtn);
                viewHolder.okBtn.setText(UIUtil.getString(R.string.abc_game_apply_ok));
                convertView.setTag(viewHolder);
                convertView.setPadding(0, 0, 0, 2);
            }else{viewHolder = (ViewHolder)convertView.getTag();
            }

            if (listInfo == null) {
                viewHolder.nickTxt.setText("");
                viewHolder.signTxt.setText("");
                viewHolder.okBtn.setVisibility(View.GONE);
            } else {
                // The click listener is replaced on every bind because a recycled row may now show
                // a different user; it captures this row's uid.
                viewHolder.nickTxt.setText(listInfo.nick);
                viewHolder.signTxt.setText("");
                viewHolder.okBtn.setVisibility(View.VISIBLE);

                // 同意申请
                viewHolder.okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public	void onClick(View v) {

                        MessageSend.getInstance().s12029AgreeTakePartIn(listInfo.uid);

                    }
                });
            }


            return convertView;
        }

        private final class ViewHolder {
            TextView nickTxt;
            TextView signTxt;
            Button okBtn;
        }

        @Override
        public int getCount() {
            return list.length;
        }
        @Override
        public Object getItem(int position){
            // Positions outside 0 to length minus 1 return null instead of throwing.
            return position<0||position>=list.length?null:list[position];
        }
        @Override
        public long getItemId(int position){
            return position;
        }
    }
}
