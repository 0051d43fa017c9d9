/*
 * Binds RelationMsgInfo chat messages to list rows through two item delegates, one for received
 * and one for sent messages, which share one circular avatar loader. setDataToView is static and
 * takes that loader as an argument, so row-filling code can call it without an adapter instance.
 */
package com.solvobex.ui.msg;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.abslistview.MultiItemTypeAdapter;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RelationMsgViewAdapter extends MultiItemTypeAdapter<RelationMsgInfo> {
    private List<RelationMsgInfo> list;
    private Context context;
    private GuiImageCircleRequest headImageRequest;

    public RelationMsgViewAdapter(Context context, List<RelationMsgInfo> datas) {
        super(context, datas);

        list = datas;
        this.context = context;
        // The avatar loader is built from AppGlobal.appCurActivity rather than the given context
        // and is passed to both delegates.
        headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        addItemViewDelegate(new MsgReceivedItemDelegate(headImageRequest));
        addItemViewDelegate(new MsgSendItemDelegate(headImageRequest));

    }

    /**
     * Only replaces this class's own list field; the list handed to the superclass constructor is
     * not touched here.
     */
    public void setData(ArrayList<RelationMsgInfo> list) {
        this.list = list;
    }

    /**
     * Expects the row layout to contain friendMsgTxt and friendMsgIcon0; the avatar is loaded from
     * relationMsgInfo.headUrl through the shared loader.
     */
    public static void setDataToView(ViewHolder holder, RelationMsgInfo relationMsgInfo, GuiImageCircleRequest headImageRequest) {
        TextView friendMsgTxt = holder.getView(R.id.friendMsgTxt);
        friendMsgTxt.setText(relationMsgInfo.msg);

        ImageView player_header_img = holder.getView(R.id.friendMsgIcon0);

        //设置头像
        GuiImageRequest.displayImageViewResource(headImageRequest, player_header_img, relationMsgInfo.headUrl);

    }


}
