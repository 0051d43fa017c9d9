/*
 * Shows the current account's fans in a pull-to-refresh list and redraws it when the fans reply
 * event arrives. onActivityCreated stores self and runs init. init finds the views, binds a
 * FansListViewAdapter over the fans list from RelationInfo, registers for FANS_GET_PLAYER_LIST and
 * then sends the first request. A pull clears the shared fans list and requests it again. The
 * reply event calls updateListUI, which stops the spinner, redraws and restores the saved scroll
 * offset, and onDetach drops the registration.
 */
package com.solvobex.ui.relations;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.utils.EventMgr;


/**
 * 粉丝列表信息
 */
public class FmFans extends BaseTitleFragment implements SwipeRefreshLayout.OnRefreshListener {
    private boolean isShow = false;
    private FmFans self = null;
    private Fragment backFragment;
    private FansListViewAdapter fansListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewGroup fansLayout;
    private ListView listView;
    private int listViewScrollY = 0;

    public FmFans() {
        // Required empty public constructor
    }

    private void init() {
        // Order matters here: initEvent sets listeners on the views that initUI looks up. The
        // handler is also registered before the request goes out, so a reply finds it in place.
        initData();
        initUI();
        initEvent();

        //请求粉丝的数据
        MessageSend.getInstance().s15002cmsg_fans(AppGlobal.account.uid, 1);
        setTitle("粉丝");
    }

    private void initData() {
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        fansLayout = (ViewGroup) mView.findViewById(R.id.fansLayout);

        listView = (ListView) mView.findViewById(R.id.listView);
        // The adapter is built only once per fragment instance, and a recreated view rebinds that
        // same adapter to its new ListView. It receives self, so self must already be set by
        // onActivityCreated.
        if (fansListViewAdapter == null) {
            fansListViewAdapter = new FansListViewAdapter(mView.getContext(), self, R.layout.fans_player_list_item, RelationInfo.getFansListItems());
        }
        listView.setAdapter(fansListViewAdapter);

        //更新UI
        updateListUI();
    }

    private void initEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListClick(view, position);
            }
        });

        // The handler is named by a string that matches smsg_fans; keep it in step with the method
        // and with the matching del in onDetach.
        EventMgr.reg(EventMsg.FANS_GET_PLAYER_LIST, self, "smsg_fans");
        // Tells the main screen that a secondary page is showing; onBackPressedSupport sends
        // ROOMLIST when leaving.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
    }

    public void setBackFragment(Fragment backFragment) {
        this.backFragment = backFragment;
    }

    /**
     * 针对下拉刷新，主要数据刷新，刷新后更新UI
     */
    private void updateListData() {
        // The offset is saved before clearing so that updateListUI can put it back once the reply
        // redraws the list.
        listViewScrollY = listView.getScrollY();
        RelationInfo.clearAllFans();
        // Redrawing straight after the clear shows an empty list until the reply arrives.
        this.fansListViewAdapter.notifyDataSetChanged();
        MessageSend.getInstance().s15002cmsg_fans(AppGlobal.account.uid, 1);
    }

    /**
     * 更新UI列表
     */
    public void updateListUI() {
        this.swipeRefreshLayout.setRefreshing(false);
        this.fansListViewAdapter.notifyDataSetChanged();
        // Restores the offset saved by the last pull; before any pull it is 0.
        listView.setScrollY(listViewScrollY);
    }

    /**
     * 点击了列表，目前不做默认的列表点击动作
     */
    private void onListClick(View itemView, int row) {
        if (!(itemView instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) itemView;
    }


    /**
     * EventMsg.FANS_GET_PLAYER_LIST
     * 更新列表，处理返回数据
     */
    private void smsg_fans(Killer.smsg_fans msg) {
        updateListUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int overrideContentView() {
        return R.layout.fragment_fans;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Must use the same event and handler name as the reg in initEvent. self is cleared
        // afterwards, so it is null from here on.
        EventMgr.del(EventMsg.FANS_GET_PLAYER_LIST, self, "smsg_fans");
        self = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self is set before init because the adapter and the event registration both use it.
        this.self = this;
        init();
    }

    @Override
    public void onRefresh() {
        updateListData();
    }

    @Override
    public boolean onBackPressedSupport() {
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);

        // Returns false, so this override does not report the back press as consumed.
        return false;
    }
}
