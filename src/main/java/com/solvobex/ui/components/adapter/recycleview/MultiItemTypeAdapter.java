/*
 * Maps each item to a row type by asking the delegates in turn, inflates that delegate's layout
 * once per new holder and has the same delegate bind the item on each bind. mDatas is the caller's
 * list, read on every count and bind, not a copy made here. Every row's whole view forwards clicks
 * and long clicks, with the row's current position, to the one listener set on the adapter.
 * Delegates must be added before the list asks for its first view type.
 */
package com.solvobex.ui.components.adapter.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with several row types. Each item is drawn by the first delegate, in the
 * order they were added, whose isForViewType accepts it; the view type is that delegate's index.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private Context mContext;
    private List<T> mDatas;
    private List<ItemViewDelegate<T>> mDelegates = new ArrayList<ItemViewDelegate<T>>();
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Delegates are only appended, so existing indices (the view types) never shift; with no
     * delegate at all, getItemViewType throws for every item.
     */
    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // An item no delegate accepts is an error, not a fallback row: with delegates [text,
        // image] and neither accepting the item at position 3, binding that row throws here.
        throw new IllegalArgumentException("No ItemViewDelegate matches the item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the delegate index returned by getItemViewType, so with delegates [A, B] a
        // type of 1 inflates B's layout.
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent,
                mDelegates.get(viewType).getItemViewLayoutId());
        // The listener is looked up at click time, so one set after the rows exist still works.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is read at click time, so it reflects moves since the
                    // bind; while the row is being removed it is RecyclerView.NO_POSITION, which
                    // goes to the listener unchanged.
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
                }
                // Without a listener the long click is left unconsumed.
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder's own view type selects the delegate that inflated its layout, so convert
        // always finds its own views in the row.
        mDelegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
