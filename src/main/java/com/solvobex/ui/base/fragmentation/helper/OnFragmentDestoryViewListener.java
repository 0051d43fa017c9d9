/*
 * Single-method callback interface: onDestoryView takes no arguments and returns nothing.
 */
package com.solvobex.ui.base.fragmentation.helper;

public interface OnFragmentDestoryViewListener {
    void onDestoryView();
}
