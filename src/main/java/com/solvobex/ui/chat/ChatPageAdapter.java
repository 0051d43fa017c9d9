package com.solvobex.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Adapter of the room chat list. The items are ChatItem views themselves; each row is a container
 * holding one ChatItem, which ChatPage.removeChatItem empties through the item's parent.
 */
public class ChatPageAdapter extends BaseAdapter {
    private Context context;
    private List<ChatItem> chatItems;

    /**
     * chatItems is ChatPage's own list, read directly.
     */
    public ChatPageAdapter(Context context, List<ChatItem> chatItems) {
        this.context = context;
        this.chatItems = chatItems;
    }

    @Override
    public int getCount() {
        return chatItems.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return chatItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = convertView != null ? (LinearLayout) convertView : new LinearLayout(context);
        row.removeAllViews();
        ChatItem item = chatItems.get(position);
        // A ChatItem may still sit in the row it was shown in before the list scrolled or shifted.
        ViewGroup oldRow = (ViewGroup) item.getParent();
        if (oldRow != null) {
            oldRow.removeView(item);
        }
        row.addView(item);
        return row;
    }
}
