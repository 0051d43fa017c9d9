/*
 * Binds each RelationInfo to a list row showing its nick and sign, with a delete button that the
 * adapter can hide. Tapping delete opens a confirmation dialog. Confirming removes the friend
 * through RelationInfo.removeFriend, sends sFriend15012 with the uid and refreshes the list, so a
 * row vanishes only if that removal changes the data behind the adapter.
 */
package com.solvobex.ui.relations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.solvobex.R;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.components.adapter.abslistview.CommonAdapter;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

public class FriendListViewAdapter extends CommonAdapter<RelationInfo> {
    private Context context;
    private ArrayList<RelationInfo>list;
    /**
     * Always overwritten by the constructor; the default only matters to readers.
     */
    private boolean isShowDelete=true;
    public FriendListViewAdapter(Context context, int layoutId, ArrayList<RelationInfo> list, boolean isShowDelete) {
        super(context, layoutId, list);
        this.context=context;
        this.list=list;
        this.isShowDelete=isShowDelete;
    }

    /**
     * The three-argument form always shows the delete button.
     */
    public FriendListViewAdapter(Context context, int layoutId, ArrayList<RelationInfo> list) {
        this(context, layoutId, list,true);
    }

    @Override
    protected void convert(ViewHolder viewHolder, final RelationInfo item, int position) {
        viewHolder.setText(R.id.nickTxt, item.nick);
        viewHolder.setText(R.id.signTxt,item.sign);
        // Visibility is set on every bind, so a view bound earlier with a hidden button cannot
        // leak that state into this row.
        viewHolder.setVisible(R.id.delBtn,true);
        if(!this.isShowDelete){
            viewHolder.setVisible(R.id.delBtn,false);
        }

        final  Button delBtn=(Button) viewHolder.getView(R.id.delBtn);

        // A new listener is attached on each bind so it captures the item now shown in this row.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDelDailog(delBtn,item);
            }
        });
    }

    private void showDelDailog(final Button delBtn, final RelationInfo relationInfo){
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle("删除");
        ab.setMessage("你确定移除好友[" + relationInfo.nick + "]？");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Detaching the listener stops repeat taps on this button from opening more
                // dialogs before the list re-binds.
                delBtn.setOnClickListener(null);
                RelationInfo.removeFriend(relationInfo.uid);
                MessageSend.getInstance().sFriend15012((int)relationInfo.uid);
                // Re-binding runs convert again, which re-attaches a listener to every visible
                // delete button.
                notifyDataSetChanged();
            }
        });
        // Cancelling only closes the dialog; nothing is removed or sent.
        ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        ab.show();

    }
    @Override
    public long getItemId(int position) {
        return position;
    }
}
