/*
 * Draws the placeholder row that FmHomeSearch.updateList adds when a search finds nothing, matched
 * by uid -1; the no-data layout is static, so convert binds nothing.
 */
package com.solvobex.ui.homesearch.adapter;

import com.solvobex.R;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;
import com.solvobex.ui.homesearch.data.SearchResultUser;

public class SearchNoResultDelegate implements ItemViewDelegate<SearchResultUser> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_no_data;
    }

    @Override
    public boolean isForViewType(SearchResultUser item, int position) {
        return item != null && item.uid == -1;
    }

    @Override
    public void convert(ViewHolder holder, SearchResultUser searchResultUser, int position) {

    }
}
