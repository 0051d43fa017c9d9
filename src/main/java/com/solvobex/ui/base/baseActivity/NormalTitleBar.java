/*
 * Default title bar that inflates or adopts a layout holding a title text and a back icon, and
 * turns a back-icon tap into a back key press on its activity. Styling goes through a stack of
 * TitleBarHolder entries shared by every instance. Pushing applies the new holder, and popping
 * reapplies whichever holder is left on top. Text and style changes are posted with runOnUiThread,
 * so they can be requested from any thread.
 */
package com.solvobex.ui.base.baseActivity;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvobex.R;

import java.util.Iterator;
import java.util.Stack;

public class NormalTitleBar implements View.OnClickListener, ITitleBar {
    protected Activity mCallerActivity = null;

    private ViewGroup mLayout;

    /**
     * Static, so one stack serves every title bar in the process, and push keeps at most one
     * holder per owner activity.
     */
    private static Stack<TitleBarHolder> vStack = new Stack<TitleBarHolder>();

    public NormalTitleBar(Context context, ViewGroup layout) {
        // The cast requires an Activity context; any other Context throws ClassCastException.
        mCallerActivity = (Activity) context;
        initLayout(layout);
    }

    public NormalTitleBar(Context context) {
        this(context, null);
    }

    private void initLayout(ViewGroup layoutView) {
        // Without a supplied layout, uif_normal_titlebar is inflated against a throwaway
        // LinearLayout, so its root gets layout params without being attached.
        if (layoutView == null) {
            LinearLayout ll = new LinearLayout(mCallerActivity);
            mLayout = (ViewGroup) LayoutInflater.from(mCallerActivity).inflate(R.layout.uif_normal_titlebar, ll, false);
        } else {
            mLayout = layoutView;
        }

        {
            View v = mLayout.findViewById(R.id.backicon);
            if (v != null) {
                // Back is hidden when the activity is embedded in a parent activity or is the root
                // of its task.
                v.setVisibility(mCallerActivity.isChild() || mCallerActivity.isTaskRoot() ? View.GONE : View.VISIBLE);
                v.setOnClickListener(this);
                v.setBackgroundResource(0);
            }

        }
        mLayout.setOnClickListener(this);
    }

    @Override
    public View getTitleBar() {
        return mLayout;
    }

    public void setViewId(int id) {
        mLayout.setId(id);
    }


    public void setBackIconVisible(int visibility) {
        View v = mLayout.findViewById(R.id.backicon);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public View getBackIcon() {
        return mLayout.findViewById(R.id.backicon);
    }

    @Override
    public void setTitleText(String title) {
        final String sTitle = title;

        // The lookup and setText run on the UI thread, and a null title is shown as an empty
        // string.
        Runnable task = new Runnable() {
            public void run() {
                TextView tvNum = (TextView) mLayout.findViewById(R.id.title);
                if (tvNum != null) {
                    tvNum.setText(sTitle == null ? "" : sTitle);
                }
            }
        };
        runInUiThread(task);
    }

    @Override
    public CharSequence getTitleText() {
        TextView tvNum = (TextView) mLayout.findViewById(R.id.title);

        return tvNum != null ? tvNum.getText() : null;
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {
    }

    private void runInUiThread(Runnable task) {
        mCallerActivity.runOnUiThread(task);
    }

    private void setTitleBar(final TitleBarHolder holder) {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applies the holder's style; a null holder (the stack is empty) leaves the bar
                // as it is.
                if (holder != null) {
                    mLayout.setBackgroundColor(holder.bgColor);
                    TextView tvTitle = (TextView) mLayout.findViewById(R.id.title);
                    if (tvTitle != null) {
                        tvTitle.setTextColor(holder.textColor);
                    }
                    View back = mLayout.findViewById(R.id.backicon);
                    if (back != null) {
                        back.setBackground(holder.btnBack);
                    }
                }
            }
        });
    }

    @Override
    public void pushTitleBarHolder(TitleBarHolder holder) {
        if (holder == null) {
            return;
        }

        // Example: with stack [A(owner X), B(owner Y)], pushing C with owner X removes A and gives
        // [B, C], then C's colors and back drawable are applied. Owners are compared by identity.
        Iterator<TitleBarHolder> it = vStack.iterator();
        while (it.hasNext()) {
            TitleBarHolder h = it.next();
            if (h.mOwnerActivity == holder.mOwnerActivity || h == holder) {
                it.remove();
            }
        }

        vStack.push(holder);

        setTitleBar(holder);
    }

    @Override
    public TitleBarHolder popTitleBarHolder() {
        TitleBarHolder holder = null;

        if (!vStack.isEmpty()) {
            holder = vStack.pop();

            // After C is popped from [B, C], B is peeked and reapplied; if the stack is now empty,
            // setTitleBar gets null and the bar keeps C's style.
            TitleBarHolder holderBak = peekTitleBarHolder();
            setTitleBar(holderBak);
        }

        return holder;
    }

    @Override
    public TitleBarHolder peekTitleBarHolder() {
        TitleBarHolder holder = null;

        if (!vStack.isEmpty()) {
            holder = vStack.peek();
        }

        return holder;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backicon && mCallerActivity != null) {
            // A down event and then an up event are dispatched, so the activity handles the tap as
            // a complete back key press.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            mCallerActivity.dispatchKeyEvent(event);

            event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
            mCallerActivity.dispatchKeyEvent(event);
        }
    }
}
