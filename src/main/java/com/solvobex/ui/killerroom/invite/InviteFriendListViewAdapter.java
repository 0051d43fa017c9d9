/*
 * Binds friends to rows whose invite button, when tapped, sends an invite for the current room and
 * swaps to a countdown button. Each tap adds a WaitInfo to waitBtns, and the host calls upateWait
 * on a timer to count it down. convert re-attaches each countdown to whichever row now shows that
 * friend's uid, so countdowns survive row recycling and list reloads. When a countdown ends, its
 * entry is dropped and the invite button returns.
 */
package com.solvobex.ui.killerroom.invite;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.solvobex.R;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.components.adapter.abslistview.CommonAdapter;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 邀请好友列表适配类
 */
public class InviteFriendListViewAdapter extends CommonAdapter<RelationInfo> {
    private Context context;
    /**
     * getCount and getItem read this field; setData swaps it without notifying, so callers follow
     * it with notifyDataSetChanged.
     */
    private ArrayList<RelationInfo> list;
    private static final byte INVITE_TIME = 30;
    /**
     * Pending countdowns, one added per invite tap and matched to rows by uid.
     */
    public ArrayList<WaitInfo> waitBtns = new ArrayList<WaitInfo> ();

    public InviteFriendListViewAdapter(Context context, int layouId, ArrayList<RelationInfo> list) {
        super(context, layouId, list);
        this.context = context;
        this.list = list;
    }
    public void setData(ArrayList<RelationInfo> list) {
        this.list = list;
    }


    // 邀请后切换为等待倒计时按钮
    private void showDelDailog(Button inviteBtn, Button waitBtn, RelationInfo relationInfo) {
        inviteBtn.setVisibility(View.GONE);
        waitBtn.setVisibility(View.VISIBLE);
        WaitInfo waitInfo = new WaitInfo(waitBtn, inviteBtn, INVITE_TIME);
        waitInfo.item = relationInfo;
        waitBtns.add(waitInfo);
    }

    class WaitInfo {
        byte time = INVITE_TIME;
        Button waitBtn = null;
        Button inviteBtn = null;
        RelationInfo item = null;
        public WaitInfo(Button waitBtn, Button inviteBtn, byte time) {
            this.time = time;
            this.waitBtn = waitBtn;
            this.inviteBtn = inviteBtn;
            this.waitBtn.setText(time + "S");
        }
    }

    public void upateWait() {
        Iterator<WaitInfo> itr = waitBtns.iterator();
        while (itr.hasNext()) {
            WaitInfo waitInfo = itr.next();
            // Rows are matched by uid: a friends-list reply replaces the RelationInfo objects.
            Object tag = waitInfo.inviteBtn.getTag();
            boolean bound = tag instanceof RelationInfo && ((RelationInfo) tag).uid == waitInfo.item.uid;
            // Traced with INVITE_TIME 30: the constructor shows 30S, calls one to thirty show 30S
            // down to 1S and lower time to 0, and the thirty-first call removes the entry and
            // restores the invite button.
            if (waitInfo.time < 1) {
                itr.remove();
                // The buttons are changed only while the row still shows this friend; otherwise
                // convert sets the right state when the row is bound again.
                if (bound) {
                    waitInfo.inviteBtn.setVisibility(View.VISIBLE);
                    waitInfo.waitBtn.setVisibility(View.GONE);
                }
            } else {
                if (bound) {
                    waitInfo.waitBtn.setText(waitInfo.time + "S");
                }
                waitInfo.time --;
            }
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public RelationInfo getItem(int position){
        return position<0||position>=list.size()?null:list.get(position);
    }
    @Override
    public long getItemId(int position){
        return position;
    }


    @Override
    protected void convert(ViewHolder viewHolder, final RelationInfo item, int position) {
        final Button inviteBtn = (Button) viewHolder.getView(R.id.inviteBtn);
        final Button waitBtn = (Button) viewHolder.getView(R.id.waitBtn);
        // The tag lets upateWait tell whether this button still belongs to the friend its
        // countdown was started for.
        inviteBtn.setTag(item);
        WaitInfo wait = null;
        // There is no break: each matching entry is pointed at this row's buttons, and if several
        // share a uid, the last one supplies the time shown.
        for (WaitInfo waitInfo : waitBtns) {
            if (waitInfo.item.uid == item.uid) {
                waitInfo.waitBtn = waitBtn;
                waitInfo.inviteBtn = inviteBtn;
                wait = waitInfo;
            }
        }
        // Both visibilities are set on every bind because a recycled row may still carry the
        // previous friend's state.
        inviteBtn.setVisibility(wait == null ? View.VISIBLE : View.GONE);
        waitBtn.setVisibility(wait == null ? View.GONE : View.VISIBLE);
        if (wait != null) {
            waitBtn.setText(wait.time + "S");
        }
        viewHolder.setText(R.id.nickTxt, item.nick);
        viewHolder.setText(R.id.signTxt, item.sign);
        viewHolder.setOnClickListener(R.id.inviteBtn, new View.OnClickListener() {
            @Override
            public	void onClick(View v) {
                // The countdown starts before the invite is sent; the invite carries the room id
                // from GameRoomDataMgr and this friend's uid as a one-element array.
                showDelDailog(inviteBtn, waitBtn, item);

                MessageSend.getInstance().s12018Invite(GameRoomDataMgr.getInstance().gameRoomData.roomID, new int[] {(int)item.uid});
            }
        });
    }

}
