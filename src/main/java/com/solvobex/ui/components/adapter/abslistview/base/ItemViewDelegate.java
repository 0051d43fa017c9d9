package com.solvobex.ui.components.adapter.abslistview.base;

import com.solvobex.ui.components.adapter.abslistview.ViewHolder;

/**
 * One row type of a MultiItemTypeAdapter: its layout, which items it draws, and how it binds one.
 */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
