package com.solvobex.ui.components.photopicker.event;

import com.solvobex.ui.components.photopicker.entity.Photo;

/**
 * Returning false rejects the new check state. Position counts across all photos, not only the
 * visible rows.
 */
public interface OnItemCheckListener {
    /**
     * 图片选中状态变化时回调
     *
     * @param position        相对于所有图片的位置
     * @param path            图片
     * @param isCheck         当前选中状态
     * @param selectedItemCount 当前选中的图片数量
     * @return 是否允许选中
     */
    boolean OnItemCheck(int position, Photo path, boolean isCheck, int selectedItemCount);
}
