/*
 * Contract for an activity's title bar: its view and id, title text, a stack of style holders, and
 * activity lifecycle hooks.
 */
package com.solvobex.ui.base.baseActivity;

import android.view.View;

public interface ITitleBar {
    public View getTitleBar();

    public void setViewId(int id);

    public void setTitleText(String title);

    public CharSequence getTitleText();

    public void pushTitleBarHolder(TitleBarHolder holder);

    public TitleBarHolder popTitleBarHolder();

    public TitleBarHolder peekTitleBarHolder();

    public void onActivityResume();

    public void onActivityPause();

    public void onActivityDestroy();
}
