package com.solvobex.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Input field of the bottom chat dialog. The back key hides the keyboard before the dialog sees
 * it, so the field itself dismisses its dialog on back, and the keyboard goes with it.
 */
public class ChatEditText extends EditText {
    private Dialog mDialog;

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mDialog != null) {
            mDialog.dismiss();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
