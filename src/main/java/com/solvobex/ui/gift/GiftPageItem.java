/*
 * A RelativeLayout that only passes a context to its parent and adds no behavior of its own.
 */
package com.solvobex.ui.gift;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 页数据类
 * */
public class GiftPageItem extends RelativeLayout {

    public GiftPageItem(Context context) {
        super(context);
    }
}
