package com.solvobex.ui.components.photopicker.utils;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Writes picker options as Intent extras. Each key string must match exactly what the picker
 * reads, and "column" is lowercase unlike the others.
 */
@Deprecated
public class PhotoPickerIntent {


    /**
     * 设置图片的选择最大数量
     *
     * @param intent
     * @param count  selected max count
     */
    public static void setPhotoCount(Intent intent, int count) {
        intent.putExtra("MAX_COUNT", count);
    }

    /**
     * 是否显示相机
     *
     * @param intent
     * @param showCamera
     */
    public static void setShowCamera(Intent intent, boolean showCamera) {
        intent.putExtra("SHOW_CAMERA", showCamera);
    }


    /**
     * 是否显示 gif 动态图标
     *
     * @param intent
     * @param showGif
     */
    public static void setShowGif(Intent intent, boolean showGif) {
        intent.putExtra("SHOW_GIF", showGif);
    }

    /**
     * 设置图片展示的列数
     *
     * @param intent
     * @param column
     */
    public static void setColumn(Intent intent, int column) {
        intent.putExtra("column", column);
    }

    /**
     * 设置默认选择
     *
     * @param intent
     * @param imagesUri
     */
    public static void setSelected(Intent intent, ArrayList<String> imagesUri) {
        // ArrayList is Serializable, so the preselected paths are stored as a Serializable extra
        // under ORIGINAL_PHOTOS.
        intent.putExtra("ORIGINAL_PHOTOS", imagesUri);
    }
}
