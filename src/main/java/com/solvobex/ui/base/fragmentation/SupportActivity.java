package com.solvobex.ui.base.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.List;

/**
 * Activity that hosts a stack of SupportFragments. The fragments it adds itself (its tabs) sit at
 * the bottom; every page started from a fragment is added over them, in the container that holds
 * the caller's top-level fragment, as one back-stack entry named with the page's tag. The back key
 * goes first to the top page's onBackPressedSupport and then pops it.
 */
public class SupportActivity extends FragmentActivity {

    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        // With no started page left, the activity handles back itself (normally it finishes).
        if (top == null) {
            super.onBackPressed();
            return;
        }
        if (!top.onBackPressedSupport()) {
            pop();
        }
    }

    /**
     * Logs the back stack and then every fragment, children indented under their parent.
     */
    public void logFragmentStackHierarchy(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        Log.i(tag, "back stack: " + count);
        for (int i = count - 1; i >= 0; i--) {
            Log.i(tag, "  [" + i + "] " + fm.getBackStackEntryAt(i).getName());
        }
        logFragments(tag, fm.getFragments(), "");
    }

    private void logFragments(String tag, List<Fragment> fragments, String indent) {
        for (Fragment f : fragments) {
            Log.i(tag, indent + f.getClass().getSimpleName() + (f.isHidden() ? " (hidden)" : ""));
            logFragments(tag, f.getChildFragmentManager().getFragments(), indent + "    ");
        }
    }

    /**
     * The page added by the last back-stack entry, or null when no started page is left.
     */
    SupportFragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return null;
        }
        // findFragmentByTag searches from the last added fragment, so a page class started twice
        // resolves to the upper one.
        Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
        return f instanceof SupportFragment ? (SupportFragment) f : null;
    }

    /**
     * Adds toFragment over the current page. A caller nested in a child fragment manager (a tab's
     * root child) still starts into the activity's container of its top-level fragment.
     */
    void start(SupportFragment from, SupportFragment toFragment, boolean hideCurrent) {
        Fragment host = from;
        while (host.getParentFragment() != null) {
            host = host.getParentFragment();
        }
        String tag = toFragment.getClass().getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(host.getId(), toFragment, tag);
        if (hideCurrent) {
            SupportFragment top = getTopFragment();
            ft.hide(top != null ? top : host);
        }
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Pops the top page and then hands its result to the fragment that started it for one.
     */
    void pop() {
        FragmentManager fm = getSupportFragmentManager();
        // A start still pending is applied first, so the page it adds is the one popped.
        fm.executePendingTransactions();
        SupportFragment top = getTopFragment();
        if (fm.popBackStackImmediate() && top != null) {
            top.deliverFragmentResult();
        }
    }
}
