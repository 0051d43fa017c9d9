/*
 * Shows a chat with one friend and sends new messages to them. The caller sets the RelationInfo
 * first, then the fragment inflates its layout into mView in onCreateView. onActivityCreated sets
 * self and runs init, which finds the views, wraps the friend's message list from RelationMsgInfo
 * in an adapter, and registers handlers. A sent message is added to that list and shown before it
 * goes to the server through MessageSend, while FRIEND_GET_CHAT_MSG events refresh the list when
 * the uid matches. onDetach removes the three event registrations, clears the friend's red-spot
 * entry and saves the uid's cache file.
 */
package com.solvobex.ui.msg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.controller.ChatMsgCacheFileConrtroller;
import com.solvobex.data.RelationInfo;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

public class FmFriendMsg extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private boolean isShow = false;
    private ViewGroup friendMsgLayout;
    /**
     * Set to this in onActivityCreated and cleared in onDetach; it is the object passed to every
     * EventMgr reg and del call, so reg and del must see the same value.
     */
    private FmFriendMsg self=null;
    private ImageButton friendMsgPlayerHomeBtn=null;
    private ImageButton friendMsgBackBtn=null;
    private EditText friendMsgInput=null;
    private ImageButton friendMsgEmojiBtn=null;
    private ImageButton friendMsgAddBtn =null;
    private TextView friendMsgNickTxt=null;
    private ListView listView=null;
    private Fragment backFragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isDialog=false;
    /**
     * The friend being chatted with; it must be set through setRelationInfo before
     * onActivityCreated, because initUI and onDetach read its uid without a null check; onDetach
     * sets it back to null.
     */
    private RelationInfo relationInfo=null;
    /**
     * Built only once per fragment instance, so if the view is created again the old adapter and
     * its list are reused.
     */
    private RelationMsgViewAdapter relationMsgViewAdapter=null;
    public FmFriendMsg() {
        // Required empty public constructor
    }
    /**
     * The arguments Bundle is empty, so the friend still has to be passed through setRelationInfo
     * after this call.
     */
    public static FmFriendMsg newInstance() {
        FmFriendMsg fragment = new FmFriendMsg();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Views must be found in initUI before initEvent attaches listeners to them, so this order is
     * required.
     */
    private void init()
    {
        initData();
        initUI();
        initEvent();
    }
    private void initData()
    {
    }
    public void setIsDialog(boolean b)
    {
        this.isDialog=b;
    }
    private void initUI()
    {
        swipeRefreshLayout=(SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        friendMsgLayout=(ViewGroup) mView.findViewById(R.id.friendMsgLayout);
        friendMsgBackBtn=(ImageButton) mView.findViewById(R.id.friendMsgBackBtn);
        friendMsgInput=(EditText) mView.findViewById(R.id.friendMsgInput);
        friendMsgEmojiBtn=(ImageButton) mView.findViewById(R.id.friendMsgEmojiBtn);
        friendMsgAddBtn=(ImageButton) mView.findViewById(R.id.friendMsgAddBtn);
        friendMsgNickTxt=(TextView) mView.findViewById(R.id.friendMsgNickTxt);
        friendMsgPlayerHomeBtn=(ImageButton) mView.findViewById(R.id.friendMsgPlayerHomeBtn);
        listView=(ListView) mView.findViewById(R.id.friendMsgListView);
        listView.setDividerHeight(0);
        // checkNeedAddHistoryMsg is given the friend's message list before the adapter is built on
        // that same uid's list, so any history it adds is present at the first draw.
        if(relationMsgViewAdapter==null)
        {
            ChatMsgCacheFileConrtroller.getInstance().checkNeedAddHistoryMsg(relationInfo.uid, RelationMsgInfo.getFriendMsgsItems(relationInfo.uid));
            relationMsgViewAdapter=new RelationMsgViewAdapter(friendMsgLayout.getContext(),RelationMsgInfo.getFriendMsgsItems(relationInfo.uid));
        }
        listView.setAdapter(relationMsgViewAdapter);
        // ALWAYS_SCROLL keeps the list pinned to its last row whenever the data changes, so newly
        // added messages stay in view.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // The nick label is only changed for a non-empty nick; otherwise the layout's own text
        // stays.
        if(relationInfo!=null&&!TextUtils.isEmpty(relationInfo.nick))
        {
            friendMsgNickTxt.setText(relationInfo.nick);
        }
    }
    private void initEvent()
    {
        // The handler names are passed as strings that match methods of this class; onDetach
        // deletes the same three event and name pairs.
        EventMgr.reg(EventMsg.KEYCODE_BACK,self,"onKeyCodeBack");
        EventMgr.reg(EventMsg.KEYCODE_ENTER,self,"sendMsg");
        EventMgr.reg(EventMsg.FRIEND_GET_CHAT_MSG,self,"updateMsg");
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMsgItemClick(view,position);
            }
        });
        friendMsgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyCodeBack();
            }
        });
        // Only the key code is checked, not the action, so both key down and key up call sendMsg;
        // the second call finds the input already cleared and sends nothing.
        friendMsgInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                if (KeyEvent.KEYCODE_ENTER==event.getKeyCode()) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input method is active; returning true
                    // below consumes the Enter key so no newline is typed.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    sendMsg();
                    b = true;
                }
                return b;
            }
        });
        friendMsgEmojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.showTips("功能未开放");
            }
        });
        friendMsgAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.showTips("功能未开放");
            }
        });
        friendMsgPlayerHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.showAlert("","功能未开放", AppGlobal.appCurActivity);
            }
        });
    }
    public void setBackFragment(Fragment frag)
    {
        backFragment=frag;
    }
    public void setRelationInfo(RelationInfo relationInfo)
    {
        this.relationInfo=relationInfo;
    }
    /**
     * Used by both the back button and the KEYCODE_BACK event; it pops this fragment's manager's
     * back stack.
     */
    private void onKeyCodeBack()
    {
        FragmentManager fm=getFragmentManager();
        fm.popBackStack();
    }
    /**
     * 发送聊天消息
     */
    private void sendMsg()
    {


            // Input is trimmed, so text of only spaces gives length 0 and nothing is sent.
            String msg=friendMsgInput.getText().toString().trim();
            if(msg.length()>0) {
                // A self message takes head image and nick from the logged-in account and toNick
                // from the friend, so list rows can name the other party.
                RelationMsgInfo relationMsgInfo = RelationMsgInfo.create();
                relationMsgInfo.uid=relationInfo.uid;
                 relationMsgInfo.msg=msg;
                relationMsgInfo.headUrl=AppGlobal.account.detailInfo.headUrl;
                //1.本地显示
                relationMsgInfo.nick=AppGlobal.account.detailInfo.nick;
                relationMsgInfo.toNick=relationInfo.nick;
                relationMsgInfo.isSelfMsg=true;

                // The message is added to the shared list and drawn before the server send, so the
                // local view does not wait for the network.
                RelationMsgInfo.addFriendMsg(relationMsgInfo);
                relationMsgViewAdapter.notifyDataSetChanged();
                friendMsgInput.setText("");
                 // The input is cleared before the send call; the following MessageSend call
                 // passes the friend's uid cast to int.
                 listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                //发送消息到服务器
                MessageSend.getInstance().s11000FriendChat(6,relationMsgInfo.msg, (int) relationInfo.uid);
            }

    }

    private void onMsgItemClick(View itemView, int row)
    {

    }

    /**
     * Runs on swipe refresh; it reloads nothing and only stops the spinner and resets scroll mode.
     */
    private void updateMsgListData()
    {
        swipeRefreshLayout.setRefreshing(false);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * Handler for FRIEND_GET_CHAT_MSG; the spinner stops for every event, but the list redraws
     * only when the message's uid equals this friend's, and isSelfMsg is forced false so the
     * received-row delegate picks it.
     */
    private void updateMsg(RelationMsgInfo relationMsgInfo)
    {
        swipeRefreshLayout.setRefreshing(false);
        if(relationInfo.uid==relationMsgInfo.uid)
        {
            relationMsgInfo.isSelfMsg=false;
            relationMsgViewAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView is kept for initUI, which runs later from onActivityCreated.
        return mView=inflater.inflate(R.layout.fragment_friend_msg, container, false);
    }
    public void onButtonPressed(Uri uri)
    {
    }
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }
    @Override
    public void onDetach()
    {
        // The three deletes mirror the reg calls in initEvent and need self still set, so self is
        // cleared only after them.
        super.onDetach();
        EventMgr.del(EventMsg.KEYCODE_ENTER, self, "sendMsg");
        EventMgr.del(EventMsg.FRIEND_GET_CHAT_MSG,self,"updateMsg");
        EventMgr.del(EventMsg.KEYCODE_BACK, self,"onKeyCodeBack");
        // Red-spot removal and cache save both read relationInfo.uid, so relationInfo must be
        // nulled last.
        deleteRedspotStatus(relationInfo.uid);
        ChatMsgCacheFileConrtroller.getInstance().saveMsgCacheFile(relationInfo.uid);
        self=null;
         relationInfo=null;
    }


    /**
     * Static so the list adapter can call it too; a null map returns at once, and a uid not in the
     * map leaves it unchanged.
     */
    public static void deleteRedspotStatus(long uid)
    {
        if(AppGlobal.msgStatus==null)return;
        if(AppGlobal.msgStatus.size()>0&&AppGlobal.msgStatus.containsKey(uid))
        {
            AppGlobal.msgStatus.remove(uid);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self must be set before init, because initEvent registers self with EventMgr.
        self=this;
        init();
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        updateMsgListData();
    }
}
