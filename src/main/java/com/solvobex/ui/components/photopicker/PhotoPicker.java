package com.solvobex.ui.components.photopicker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Starts PhotoPickerActivity for the given fragment. The fragment's onActivityResult then gets
 * REQUEST_CODE with RESULT_OK and the chosen file paths as a string ArrayList extra under
 * KEY_SELECTED_PHOTOS, or RESULT_CANCELED when the user backs out.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    /**
     * Same key as PhotoPickerIntent.setPhotoCount.
     */
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final int DEFAULT_MAX_COUNT = 9;

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = DEFAULT_MAX_COUNT;

        /**
         * Most photos the user may choose.
         */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
