/*
 * Feeds search results to a list through two row delegates: rows whose uid is -1 use
 * SearchNoResultDelegate, all others use UserSearchResultDelegate, which is given one shared
 * circular head-image loader built from the current activity.
 */
package com.solvobex.ui.homesearch.adapter;

import android.content.Context;

import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.adapter.abslistview.MultiItemTypeAdapter;

import java.util.List;

public class HomeSearchAdapter extends MultiItemTypeAdapter {
    GuiImageCircleRequest headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);

    public HomeSearchAdapter(Context context, List datas,SupportFragment supportFragment) {
        super(context, datas);
        addItemViewDelegate(new UserSearchResultDelegate(supportFragment,headImageRequest)); // 用户信息
        addItemViewDelegate(new SearchNoResultDelegate());
    }

}
