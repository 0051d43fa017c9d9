/*
 * Scrollable chat list that keeps at most CHAT_MAX_NUM message rows and shows the newest at the
 * bottom. Construction sizes the list, binds an adapter over chatInfoList, registers recvChat with
 * EventMgr for CHAT_GET_MSG and posts two opening system lines. recvChat routes each incoming
 * message by type to a chat row, to an overlay message through BarrageMgr, or to nothing. clearMsg
 * unregisters and empties the list, and resume later registers again and reposts the opening
 * lines.
 */
package com.solvobex.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.ChatTypes;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.ItemInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.EventMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc：聊天页
 */
public class ChatPage extends ListView {
    private List<ChatItem> chatInfoList = new ArrayList<ChatItem>();
    private ChatPageAdapter chatPageAdapter;
    /**
     * Guards event registration: it is true after init or resume and false after clearMsg, so
     * resume registers only once per clear.
     */
    private boolean isInit = false;

    public ChatPage(Context context) {
        super(context);
        init();
        addSystemMsg("欢迎进入房间");
        addSystemMsg("当前版本："+AppGlobal.AppVersionStr);
    }

    private void init() {
        isInit = true;
        chatPageAdapter = new ChatPageAdapter(getContext(), chatInfoList);
        setAdapter(chatPageAdapter);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        //隐藏分割线
        setDividerHeight(0);

        int w = AppGlobal.SCEEN_W * 3/4,h=AppGlobal.getPX(110);

        // Width is 3/4 of the screen, kept at 600 or more but no wider than the screen. A 720
        // screen gives 540, raised to 600; a 500 screen gives 375, raised to 600, then capped at
        // 500.
        w = (w >= 600) ? w : 600;
        w = w <= AppGlobal.SCEEN_W ? w : AppGlobal.SCEEN_W;

        this.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));

        initData();
        initUI();
        initEvent();
    }

    private void initUI() {

    }

    private void initEvent() {
        EventMgr.reg(EventMsg.CHAT_GET_MSG, this, "recvChat");
    }

    private void initData() {
    }

    private void recvChat(final Killer.smsg_chat chatMsg) {
        switch (chatMsg.msgType) {
            case 0:
                addPlayerMsg(chatMsg.uid, chatMsg.nick, chatMsg.content);
                break;
            case ChatTypes.MSG_SPEAKER:
                BarrageMgr.add(chatMsg.uid, chatMsg.nick, chatMsg.content);
                break;
            case ChatTypes.MSG_SYSTEM:
                addSystemMsg(chatMsg.content);
                break;
            case ChatTypes.MSG_SEND_GIFT:
                addGetItemMsg(chatMsg.uid, chatMsg.nick, chatMsg.toUid, chatMsg.toNick,chatMsg.itemId,chatMsg.itemCount);
                break;
            // Types 4 to 6 add nothing, while any other unlisted type becomes a system line
            // showing its type and content.
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            default:
                addSystemMsg("获得未知信息类型："+chatMsg.msgType + "内容为："+chatMsg.content);
                break;
        }
    }

    private void addChatItem(ChatItem chatItem) {
        // Once the list is full, the oldest entry is dropped first, so the list stays at
        // CHAT_MAX_NUM entries. Selecting the last position then scrolls to the newest line.
        if (chatInfoList.size() >= ChatTypes.CHAT_MAX_NUM) {
            removeChatItem(chatInfoList.get(0));
        }
        chatInfoList.add(chatItem);
        chatPageAdapter.notifyDataSetChanged();
        setSelection(chatPageAdapter.getCount() - 1);
    }

    private void removeChatItem(ChatItem chatItem) {
        ViewGroup layout = (ViewGroup) chatItem.getParent();
        if (layout != null) {
            layout.removeAllViews();
        }
        chatInfoList.remove(chatItem);
        this.invalidate();
    }

    public void setRect(int w, int h) {
        this.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
    }

    public void addPlayerMsg(int uid, String nick, String msg) {
        ChatItem chatItem = new ChatItem(getContext());
        chatItem.addForeColorSpan(chatItem, nick + ":", Color.argb(255, 235, 190, 100));
        chatItem.addForeColorSpan(chatItem, msg, Color.argb(255, 255, 255, 255));
        addChatItem(chatItem);
    }

    public void addSystemMsg(String msg) {
        ChatItem chatItem = new ChatItem(getContext());
        chatItem.addForeColorSpan(chatItem, "系统消息:", Color.argb(255, 235, 190, 100));
        chatItem.addForeColorSpan(chatItem, msg, Color.argb(255, 172, 145, 255));
        addChatItem(chatItem);
    }

    public void addMySendItem(int itemId, int itemNum) {

    }

    public void addBarrageMsg(int uid, String nick, String msg) {

    }

    public void addGetItemMsg(int fromUid, String fromNick, int toUid, String toNick, int itemId, int itemNum) {
        ItemInfo itemInfo = ItemInfo.getItemInfo(itemId);
        // This is the fallback text when getItemInfo finds no entry. Otherwise the count, nameType
        // and name follow the prefix; for example, itemNum 3 gives the prefix, then 3, then
        // nameType and name.
        String itemInfoMsg = "我送了一个未知礼物";
        if (itemInfo != null) {
            itemInfoMsg = "我送了" + itemNum + itemInfo.nameType + itemInfo.name;
        }
        ChatItem chatItem = new ChatItem(getContext());
        chatItem.addForeColorSpan(chatItem, fromNick + ":", Color.argb(255, 235, 190, 100));
        chatItem.addForeColorSpan(chatItem, itemInfoMsg, Color.argb(255, 245, 100, 125));
        addChatItem(chatItem);
    }

    public void resume() {
        if (!isInit) {
            isInit = true;
            initEvent();
            addSystemMsg("欢迎进入房间");
            addSystemMsg("当前版本："+AppGlobal.AppVersionStr);
        }
    }

    public void clearMsg() {
        // Unregisters with the same event, target and method name used in initEvent, so no new
        // messages arrive until resume.
        EventMgr.del(EventMsg.CHAT_GET_MSG, this, "recvChat");
        chatInfoList.clear();
        chatPageAdapter.notifyDataSetChanged();
        this.invalidate();
        isInit = false;
    }
}
