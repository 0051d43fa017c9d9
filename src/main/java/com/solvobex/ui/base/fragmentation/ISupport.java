package com.solvobex.ui.base.fragmentation;

/**
 * Page navigation of a SupportFragment: loading a root child, starting a page over the current
 * one (optionally for a result), going back, and seeing the back key before the page is popped.
 */
public interface ISupport {
    /**
     * Adds toFragment as the first child in containerId of this fragment's own view.
     */
    void loadRootFragment(int containerId, SupportFragment toFragment);

    /**
     * Same as start(toFragment, true).
     */
    void start(SupportFragment toFragment);

    /**
     * Pushes toFragment onto the activity's page stack. With hideCurrent false the page below
     * stays visible, for a panel that covers only part of it.
     */
    void start(SupportFragment toFragment, boolean hideCurrent);

    /**
     * Starts toFragment like start(toFragment); when it is popped, the result it set with
     * setFramgentResult comes back to this fragment's onFragmentResult with requestCode.
     */
    void startForResult(SupportFragment toFragment, int requestCode);

    /**
     * Removes the top page of the activity's stack; the page below shows again.
     */
    void pop();

    /**
     * Called with the back key while this fragment is the top page. True means handled; false
     * lets the activity pop it.
     */
    boolean onBackPressedSupport();
}
