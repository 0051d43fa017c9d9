/*
 * Single-method callback interface: onAnimationEnd takes no arguments and returns nothing.
 */
package com.solvobex.ui.base.fragmentation.helper;

public interface OnEnterAnimEndListener {
    void onAnimationEnd();
}
