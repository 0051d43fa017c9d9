/*
 * Binds one RoomListInfo to a room_item row for the waiting list, with the same fields and image
 * loads as PlayingRoomDelegate. The text fields show the host nickname, the state text from
 * KillerGameRoomConst, the guest count and the player count. Two images, a round avatar and a room
 * picture, are both derived from iconUrl through BS2Client and loaded with cache support on the
 * current activity's UI thread.
 */
package com.solvobex.ui.roomlist.adapter;

import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.data.RoomListInfo;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;
import com.solvobex.yyStorage.BS2Client;

public class WaitingRoomDelegate implements ItemViewDelegate<RoomListInfo> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.room_item;
    }

    @Override
    public boolean isForViewType(RoomListInfo item, int position) {
        // Any non-null item is taken, so this delegate handles every row the adapter has.
        return (item != null);
    }

    @Override
    public void convert(ViewHolder holder, final RoomListInfo roomListInfo, int position) {
        holder.setText(R.id.playerName, roomListInfo.playerNick);
        // Cleared on each bind, so a reused row never keeps text from an earlier item.
        holder.setText(R.id.roomPlaceTv, "");
        holder.setText(R.id.roomStateTxt, KillerGameRoomConst.getRoomStateInfo(roomListInfo.roomState));
        //显示旁观者数量
        holder.setText(R.id.guestCount, roomListInfo.guestCount+"");
        // Shown as played over total with a unit suffix, e.g. playNum 5 and totalNum 10 give
        // "5/10人".
        holder.setText(R.id.playerCount, roomListInfo.playNum+"/"+roomListInfo.totalNum+"人");


        // 圆形头像处理
        final ImageView player_header_img = holder.getView(R.id.player_header_img);
        if(player_header_img != null){
            // Posted to the UI thread so the image request starts there, with player_default_small
            // shown until it loads.
            AppGlobal.appCurActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = BS2Client.getInstance().getHeadFileUrlByFileName(roomListInfo.iconUrl);
                    GuiImageCircleRequest imageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
                    imageRequest.placeholderRId = R.drawable.player_default_small;
                    imageRequest.loadUrlCache(player_header_img, url);
                }
            });
        }

        // 房间处理
        final ImageView roomImg = holder.getView(R.id.roomImg);
        // Skipped when the layout has no room image view; otherwise loaded with room_ow_big as its
        // placeholder.
        if(roomImg != null){
            AppGlobal.appCurActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = BS2Client.getInstance().getHeadFileUrlByFileName(roomListInfo.iconUrl);
                    GuiImageRequest imageRequest = new GuiImageRequest(AppGlobal.appCurActivity);
                    imageRequest.placeholderRId = R.drawable.room_ow_big;
                    imageRequest.loadUrlCache(roomImg, url);

                }
            });
        }

    }
}
