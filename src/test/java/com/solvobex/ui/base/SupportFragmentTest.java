/*
 * Exercises the fragmentation base classes with a bare host and page. Host gives SupportActivity
 * one FrameLayout container, and Page records whatever onFragmentResult delivers. The test starts
 * a child for a result, sets the result and pops the child, then checks that the root got the
 * request code, result code and data. It then starts a second page and checks that one back press
 * pops it, while the next back press finishes the host.
 */
package com.solvobex.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvobex.ui.base.fragmentation.SupportActivity;
import com.solvobex.ui.base.fragmentation.SupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {
	public static class Host extends SupportActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			// The root page is later added to this same id, so the two values must match.
			root.setId(0x7f0f0001);
			setContentView(root);
		}
	}

	public static class Page extends SupportFragment {
		/**
		 * These fields stay at 0 and null until onFragmentResult runs.
		 */
		int gotRequest;
		int gotResult;
		Bundle gotData;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new View(getContext());
		}

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
			gotRequest = requestCode;
			gotResult = resultCode;
			gotData = data;
		}
	}

	private static void idle() {
		// Running queued main-looper work lets the transactions started by start and pop complete
		// before the asserts that follow.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startForResultHandsResultBackOnPopAndBackKeyPopsBeforeFinishing() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Page root = new Page();
		// commitNow attaches the root at once, so it is already added when it starts a child.
		host.getSupportFragmentManager().beginTransaction().add(0x7f0f0001, root).commitNow();

		Page child = new Page();
		root.startForResult(child, 100);
		idle();
		assertTrue(child.isAdded());
		Bundle data = new Bundle();
		data.putString("k", "v");
		// The result is set before pop and reaches the root together with request code 100 when
		// the child leaves.
		child.setFramgentResult(Activity.RESULT_OK, data);
		child.pop();
		idle();
		assertFalse(child.isAdded());
		assertEquals(100, root.gotRequest);
		assertEquals(Activity.RESULT_OK, root.gotResult);
		assertEquals("v", root.gotData.getString("k"));

		Page second = new Page();
		root.start(second);
		idle();
		// The first back press pops the second page, and the root becomes visible again without
		// the host finishing.
		host.onBackPressed();
		idle();
		assertFalse(second.isAdded());
		assertTrue(root.isVisible());
		assertFalse(host.isFinishing());
		// With only the root left, back no longer pops a page, so the host finishes.
		host.onBackPressed();
		assertTrue(host.isFinishing());
	}
}
