package com.solvobex.ui.components;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener against accidental repeat taps. One instance can be shared by several views: a
 * tap that starts within INTERVAL ms of the last one let through, on any of them, is swallowed
 * whole, so it never reaches the click listener.
 */
public class AccidentProofClick implements View.OnTouchListener {
    private static final long INTERVAL = 500;

    /**
     * Starts one interval back, so the very first tap passes even right after boot.
     */
    private long lastTapTime = -INTERVAL;
    private boolean swallowing = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The decision is made on ACTION_DOWN and held for the rest of the gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            long now = SystemClock.uptimeMillis();
            swallowing = now - lastTapTime < INTERVAL;
            if (!swallowing) {
                lastTapTime = now;
            }
        }
        return swallowing;
    }
}
