/*
 * Empty subclass that adds nothing to SupportActivity.
 */
package com.solvobex.ui.base.baseActivity;

import com.solvobex.ui.base.fragmentation.SupportActivity;

public class BaseActivity extends SupportActivity {
}
