/*
 * Single-method callback that receives an activity to set up.
 */
package com.solvobex.ui.base.baseActivity;

import android.app.Activity;

/**
 * titlebar 修饰器
 */
public interface TitleDecorator {
    public void setup(Activity activity);
}
