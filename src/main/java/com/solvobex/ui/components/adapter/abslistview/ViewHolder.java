/*
 * MultiItemTypeAdapter creates one per inflated row and keeps it as that row's tag for reuse. Each
 * setter finds its view through the getView cache and returns this, so calls can be chained.
 */
package com.solvobex.ui.components.adapter.abslistview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one ListView row and caches the views looked up in it by id.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    public ViewHolder(View itemView) {
        mConvertView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // An id not found in the row stores null, so it is searched again on every later call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the view's real class, or assigning
        // the result throws ClassCastException.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text) {
        // The view with viewId must be a TextView.
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * false hides the view with GONE.
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
