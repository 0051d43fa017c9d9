/*
 * A FrameLayout that holds a GiftAminItem given through setModel and reports a showing flag
 * through isShowing. Both constructors end in the two-argument one, which caches a LayoutInflater
 * for the context and then calls initView.
 */
package com.solvobex.ui.components.photopicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solvobex.ui.gift.GiftAminItem;

public class BigGiftFrameLayout extends FrameLayout {

    private boolean isShowing = false;
    private LayoutInflater mInflater;
    private GiftAminItem model;

    public BigGiftFrameLayout(Context ctx) {
        this(ctx, null);
    }

    public BigGiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
    }

    public void setModel(GiftAminItem model) {
        this.model = model;
    }

    public boolean isShowing() {
        return isShowing;
    }

}
