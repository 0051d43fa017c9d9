/*
 * Lists the fans of one uid inside a parent page, filled from server message 15002. The uid comes
 * from the arguments, while newInstance sets the count listener straight on the instance, so a
 * fragment rebuilt through the empty constructor has no listener. Once the activity exists, init
 * empties the rows, wraps the adapter in an EmptyWrapper bound to the RecyclerView, registers
 * get_smsg_fans and sends the request. The registration lasts until onDetach, so each matching
 * reply replaces the whole list and reports the new count.
 */
package com.solvobex.ui.infopage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.adapter.recycleview.wrapper.EmptyWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.HeaderAndFooterWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.LoadMoreWrapper;
import com.solvobex.ui.infopage.adapter.FansListViewRecycleAdapter;
import com.solvobex.utils.EventMgr;

import java.util.ArrayList;

public class FmHPInfoFans extends BaseFragment {

    private View mView;

    private RecyclerView listView;

    /**
     * Only replies whose uid equals this are applied.
     */
    private int userUid;

    /**
     * Event target set in onActivityCreated before init and cleared in onDetach.
     */
    private FmHPInfoFans self = null;

    public FmHpFansCountListener fmHpFansCountListener;
    private FansListViewRecycleAdapter fansListViewAdapter;
    /**
     * Rows backing the adapter; get_smsg_fans clears and refills them in place.
     */
    private final ArrayList<RelationInfo> fansListItem = new ArrayList<RelationInfo>();

    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;
    private EmptyWrapper mEmptyWrapper;

    public FmHPInfoFans() {
        // Required empty public constructor
    }

    public void setFmHpFansCountListener(FmHpFansCountListener listener) {
        this.fmHpFansCountListener = listener;
    }

    //创建一个FmHPInfoFans实例
    public static FmHPInfoFans newInstance(int uid, FmHpFansCountListener listener) {
        FmHPInfoFans dialogFragment = new FmHPInfoFans();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        dialogFragment.setArguments(bundle);
        dialogFragment.setFmHpFansCountListener(listener);
        return dialogFragment;
    }

    private void init() {
        initData();
        initUI();
        initEvent();
        // Page 1 of this uid's fans; the reply comes back through the 15002 registration just
        // made.
        MessageSend.getInstance().s15002cmsg_fans(userUid, 1);
    }

    private void initData() {
        fansListItem.clear();
    }

    private void initUI() {
        if (fansListViewAdapter == null) {
            // The parent fragment is cast to SupportFragment, so this page must sit inside one.
            fansListViewAdapter = new FansListViewRecycleAdapter(mView.getContext(), (SupportFragment) getParentFragment(),
                    R.layout.fans_player_list_item, fansListItem);
        }
        initEmptyView();  //初始列表数据为null时view提示消息

        // The list is bound to the wrapper, so changes are announced through mEmptyWrapper rather
        // than the inner adapter.
        listView.setAdapter(mEmptyWrapper);
    }

    private void initEvent() {
        EventMgr.reg(15002, self, "get_smsg_fans");
    }

    /**
     * 初始列表数据为null时view提示消息
     */
    private void initEmptyView() {
        mEmptyWrapper = new EmptyWrapper(fansListViewAdapter);
        // Inflated against listView with attach false, so it gets the list's layout params without
        // being added to it.
        mEmptyWrapper.setEmptyView(LayoutInflater.from(AppGlobal.appCurActivity)
                .inflate(R.layout.empty_view, listView, false));
    }

    private void initHeaderAndFooter() {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(fansListViewAdapter);

        TextView t1 = new TextView(AppGlobal.appCurActivity);
        t1.setText("Header 1");
        TextView t2 = new TextView(AppGlobal.appCurActivity);
        t2.setText("Header 2");
        mHeaderAndFooterWrapper.addHeaderView(t1);
        mHeaderAndFooterWrapper.addHeaderView(t2);
    }


    /**
     * Sends the same request again; the standing 15002 registration handles the reply.
     */
    private void updateListData() {
        //刷新数据
        MessageSend.getInstance().s15002cmsg_fans(userUid, 1);
    }

    public void updateListUI() {
        mEmptyWrapper.notifyDataSetChanged();  //数据变化后刷新列表
        if (fmHpFansCountListener != null) {
            // The count is read from the adapter after the refresh, not from fansListItem.
            fmHpFansCountListener.getFansCount(fansListViewAdapter.getCount());
        }
    }

    /**
     * A reply for another uid is ignored; otherwise the rows are rebuilt from scratch, so a reply
     * with no users leaves the list empty, and lv and headUrl are stored as lvl and icon.
     */
    private void get_smsg_fans(Killer.smsg_fans fans) {
        Log.d("solvobex", "获取粉丝列表 15002");
        if (fans.uid == userUid) {
            fansListItem.clear();
            for (int i = 0; i < fans.users.length; i++) {
                Killer.msg_user user = fans.users[i];
                RelationInfo userInfo = new RelationInfo();
                userInfo.uid = user.uid;
                userInfo.lvl = user.lv;
                userInfo.nick = user.nick;
                userInfo.sign = user.sign;
                userInfo.icon = user.headUrl;
                fansListItem.add(userInfo);
            }
            updateListUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userUid = getArguments().getInt("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new RecyclerView(AppGlobal.appCurActivity);
        // Built in code from the current activity with the same id the follow page uses; divider
        // orientation 1 is vertical.
        listView.setId(R.id.id_stickynavlayout_innerscrollview);
        listView.setLayoutManager(new LinearLayoutManager(AppGlobal.appCurActivity));
        listView.addItemDecoration(new DividerItemDecoration(AppGlobal.appCurActivity, 1));

        mView = listView;

        return mView;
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
        // Unregisters before self is dropped, so no later 15002 reply reaches this page.
        EventMgr.del(15002, self, "get_smsg_fans");
        self = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        init();
    }


    /**
     * Lets the host learn how many fans were loaded after each reply.
     */
    public interface FmHpFansCountListener {
        void getFansCount(int count);
    }

}
