/*
 * Static helper that follows Activity.getParent links up to the outermost activity.
 */
package com.solvobex.ui.base;

import android.app.Activity;

public class BaseUiUtils {

    /**
     * 获取当前activity继承层中的根activity
     */
    public static Activity getRootActivity(Activity activity) {
        // A null argument returns null, and an activity without a parent returns itself.
        Activity ret = activity;
        for (; ; ) {
            if (ret == null) {
                break;
            } else if (ret.getParent() != null) {
                ret = ret.getParent();
            } else {
                break;
            }
        }
        return ret;
    }
}
