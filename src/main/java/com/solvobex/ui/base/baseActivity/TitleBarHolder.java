/*
 * Style values for a title bar: background and text colors, a back-icon drawable, and separator
 * colors, tagged with the activity that owns them.
 */
package com.solvobex.ui.base.baseActivity;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.solvobex.ui.base.BaseUiUtils;

public class TitleBarHolder {
    public int bgColor;
    public int textColor;
    public Drawable btnBack;
    public int VSeparatorColor;
    public int HSeparatorColor;
    public Activity mOwnerActivity;

    public TitleBarHolder(Activity owner) {
        // The root activity is stored, so holders pushed from embedded children replace their
        // parent's entry on push.
        mOwnerActivity = BaseUiUtils.getRootActivity(owner);
    }

    public TitleBarHolder(Activity owner, int bgColor, int textColor, Drawable btn, int VSeparatorColor) {
        this(owner);
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.btnBack = btn;
        this.VSeparatorColor = VSeparatorColor;
    }
}
