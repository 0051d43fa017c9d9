package com.solvobex.ui.components.photopicker.event;

import android.view.View;

/**
 * Click callback for a single photo view. Position is the index among the photos themselves.
 */
public interface OnPhotoClickListener {
    /**
     * 相应 照片的 onClick 事件
     *
     * @param v              photoView
     * @param position       实际图片的position
     * @param showGif        图片是否是GIF
     */
    void onClick(View v, int position, boolean showGif);
}
