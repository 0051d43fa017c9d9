/*
 * Contract for fragments that manage child fragments: looking one up by class, replacing with an
 * optional back stack, popping to a child class with or without itself and with an optional
 * post-pop callback, reading neighbouring fragments, and starting with a shared element.
 */
package com.solvobex.ui.base.fragmentation;

import android.view.View;

public interface ISupportFragment extends ISupport {
    <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass);

    void replaceFragment(SupportFragment mSupportFragment, boolean addToBackStack);

    void popToChild(Class<?> toFragmentClass, boolean includeSelf);

    void popToChild(Class<?> toFragmentClass, boolean includeSelf, Runnable afterPopTransactionRunnable);

    void popChild();

    SupportFragment getPreFragment();

    SupportFragment getTopChildFragment();

    void startWithSharedElement(SupportFragment toFragment,View sharedElement, String name);
    void startForResultWithSharedElement(SupportFragment toFragment, int requestCode, View sharedElement, String name);

}
