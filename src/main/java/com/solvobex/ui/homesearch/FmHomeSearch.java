/*
 * Runs a user search screen: the typed term goes out through MessageSend, and when the
 * MSG_SEARCH_USER event calls updateList the list is redrawn from SearchResultUser.getUsersList().
 * Events 15004 and 15005 go to the follow and unfollow reply handlers, which re-send the search
 * and redraw. Listeners are registered in onResume and removed in onPause, so they exist only
 * while the screen is in front, and self must be set in onActivityCreated before init runs.
 * Backing out clears the text and the result list and signals the main screen to show the room
 * list.
 */
package com.solvobex.ui.homesearch;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.homesearch.adapter.HomeSearchAdapter;
import com.solvobex.ui.homesearch.data.SearchResultUser;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class FmHomeSearch extends BaseFragment implements View.OnClickListener {
    private ImageButton button_cleaner,searchButton;
    private EditText searchText;
    private TextView closeTv;
    private ListView listView;
    private HomeSearchAdapter homeSearchAdapter;
    private View mView;
    /**
     * Set in onActivityCreated and cleared in onDetach; used as the event receiver and handed to
     * the adapter, whose rows start new pages from it.
     */
    private FmHomeSearch self;
    private ProgressBar progressBar;
    public FmHomeSearch() {

    }

    public static FmHomeSearch newInstance() {
        FmHomeSearch fragment = new FmHomeSearch();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void init() {
        initData();
        initUI();
    }

    private void initData() {
    }

    private void initUI() {
        searchText = (EditText) mView.findViewById(R.id.searchText);
        searchText.requestFocus();
        closeTv = (TextView) mView.findViewById(R.id.closeBtn);
        listView = (ListView) mView.findViewById(R.id.listview);
        button_cleaner = (ImageButton) mView.findViewById(R.id.button_cleaner);
        searchButton = (ImageButton) mView.findViewById(R.id.searchButton);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        // The adapter is built over SearchResultUser.getUsersList(), the same accessor updateList
        // adds its placeholder through.
        homeSearchAdapter = new HomeSearchAdapter(mView.getContext(),SearchResultUser.getUsersList(),self);
        listView.setAdapter(homeSearchAdapter);
        progressBar.setVisibility(View.GONE);
        // toggleSoftInput flips the keyboard state rather than forcing it open, so it opens for
        // the focused field only if it was hidden.
        showInput();
    }

    private void initEvent() {
        searchButton.setOnClickListener(this);
        button_cleaner.setOnClickListener(this);
        closeTv.setOnClickListener(this);
        // Sent on every resume, marking a screen of type OTHER as in front; onBackPressedSupport
        // later sends ROOMLIST.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
        // Handlers are named by string, so these names must match the methods below; each reg here
        // has a matching del in onPause, giving one registration per foreground period.
        EventMgr.reg(EventMsg.MSG_SEARCH_USER,self,"updateList");
        EventMgr.reg(15004,self,"smsg_add_follow");
        EventMgr.reg(15005,self,"smsg_del_follow");


        // Either the IME send action or an Enter key event runs the search; returning true
        // consumes it, anything else falls through to default handling.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchTxt();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must precede init(), because initUI passes self to the adapter and its delegates start
        // pages from it.
        self = this;
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fm_home_search_layout, container, false);
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        initEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventMgr.del(EventMsg.MSG_SEARCH_USER,self,"updateList");
        EventMgr.del(15004,self,"smsg_add_follow");
        EventMgr.del(15005,self,"smsg_del_follow");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        self = null;
    }

    private void showInput()
    {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideInput()
    {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏键盘
    }


    private void exit() {
        if(isAdded()) {
            pop();
        }
    }

    public void clearEdtText(){
        if (searchText != null){
            searchText.setText("");
        }
    }

    public void searchTxt(){
        // The keyboard is hidden first, even when the field is empty and only a tip follows.
        hideInput();
        if (searchText != null){
            String content = searchText.getEditableText().toString();
            if (TextUtils.isEmpty(content)){
                UIUtil.showTips("请输入搜索词");
            }else {
                // The progress bar stays visible until updateList runs on the search reply event.
                progressBar.setVisibility(View.VISIBLE);
                MessageSend.getInstance().s16000SearchUser(content);
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        hideInput();
        clearEdtText();
        // Empties the shared result list together with the text field.
        SearchResultUser.clearAll();
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);
        // Returns false, so the press is not reported as handled here.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.closeBtn:
                // Closing goes through the activity's back path rather than popping this fragment
                // directly.
                _mActivity.onBackPressed();
                break;

            case R.id.button_cleaner:
                clearEdtText();
                break;

            case R.id.searchButton:
                searchTxt();
                break;
        }
    }

    public void updateList(){
        progressBar.setVisibility(View.GONE);
        // An empty reply gets one placeholder row with uid -1, which only SearchNoResultDelegate
        // matches, and no dividers; e.g. zero users found gives a one-row list showing the no-data
        // layout.
        if (SearchResultUser.getUsersList().isEmpty()){
            UIUtil.showTips("非常抱歉，没有找到相关的内容");
            SearchResultUser resultUser = new SearchResultUser();
            resultUser.uid = -1;
            SearchResultUser.getUsersList().add(resultUser);
            listView.setDividerHeight(0);
        } else {
            listView.setDividerHeight(1);
        }
        homeSearchAdapter.notifyDataSetChanged();
    }

    private void smsg_add_follow(Killer.smsg_add_follow msg) {
        // On success the follow list is queried again and the search is re-sent; updateList runs
        // now and again when the new results arrive.
        if (msg.code == 0) {
            UIUtil.showTips("关注成功！");
            RelationInfo.queryFollow();
            searchTxt();
            updateList();
        } else {
            // Code 8 is ignored without a tip; any other nonzero code shows the failure tip.
            if(msg.code == 8){

            }else {
                UIUtil.showTips("关注失败！");
            }
        }
    }


    private void smsg_del_follow(Killer.smsg_del_follow msg) {
        Log.d("solvobex","取消关注返回 15002");
        // On success the unfollowed uid is removed from RelationInfo before the search is
        // repeated.
        if (msg.code == 0) {
            UIUtil.showTips("取消关注成功！");
            RelationInfo.removeFollow(msg.uid);
            searchTxt();
            updateList();
        } else {
            UIUtil.showTips("取消关注失败！");
        }
    }

}
