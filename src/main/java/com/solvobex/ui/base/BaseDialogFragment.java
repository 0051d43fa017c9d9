/*
 * DialogFragment base that rejects the two-argument show and only shows through show(manager, tag,
 * context). That method sets isShowing before calling the framework show, so a second call from a
 * rapid double tap returns early. onResume and onDismiss clear the flag, and isAdded then stops an
 * already visible dialog from being added again.
 */
package com.solvobex.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.solvobex.utils.UIUtil;

/**
 * 全局DialogFragment基类
 * 1.屏蔽show(FragmentManager manager, String tag)方法, 请调用show(FragmentManager manager, Context context, String tag)方法
 * 2.解决快速点击导致的同一dialog显示多次问题
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * True from a show request until the dialog resumes or is dismissed.
     */
    public boolean isShowing = false;
    protected Context mContext;

    public void show(FragmentManager manager, String tag, Context context) {
        if (isShowing) {
            return;
        }

        if (!isAdded() && !isRemoving()) {
            isShowing = true;
            mContext = context;
            if (UIUtil.isValidContex(mContext)) {
                super.show(manager, tag);
            }
        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        throw new RuntimeException("请调用show(FragmentManager manager, Context context, String tag)方法");
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

}
