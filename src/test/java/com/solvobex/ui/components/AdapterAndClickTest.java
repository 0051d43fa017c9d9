/*
 * Tests two shared UI components through classes that use them. HomeSearchAdapter gets a normal
 * user row and a row with uid -1, which must get different view types; only the user row's view
 * may contain playerName. Two quick taps on the phone button must start ActivityLogin once,
 * counted by draining the application's queue of started activities.
 */
package com.solvobex.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solvobex.ActivityMain;
import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.ui.ActivityLogin;
import com.solvobex.ui.homesearch.adapter.HomeSearchAdapter;
import com.solvobex.ui.homesearch.data.SearchResultUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterAndClickTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void multiTypeAdapterDrawsEachRowWithTheFirstDelegateThatAcceptsIt() {
		ActivityMain main = AppDriver.launch();
		SearchResultUser user = new SearchResultUser();
		user.uid = 5;
		user.nick = "abc";
		SearchResultUser none = new SearchResultUser();
		// A uid of -1 is what sets this row apart from the user row when the adapter picks a
		// delegate.
		none.uid = -1;
		List<SearchResultUser> rows = new ArrayList<>();
		rows.add(user);
		rows.add(none);
		HomeSearchAdapter adapter = new HomeSearchAdapter(main, rows, null);
		assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
		FrameLayout parent = new FrameLayout(main);
		assertNotNull(adapter.getView(0, null, parent).findViewById(R.id.playerName));
		// A null lookup shows that the second row was drawn with a layout that has no player name.
		assertNull(adapter.getView(1, null, parent).findViewById(R.id.playerName));
	}

	/**
	 * Sends a down event and then an up event 10 ms later at point (1, 1), then idles the main
	 * looper so that posted click handling runs.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accidentProofClickLetsOneOfTwoQuickTapsThrough() {
		ActivityMain main = AppDriver.launch();
		View phone = main.findViewById(R.id.phone_btn);
		// The two taps are back to back, with no time passing between them.
		tap(phone);
		tap(phone);
		int started = 0;
		Intent i;
		// Each call removes one intent, so the loop ends when the queue is empty; intents for
		// other activities are drained without being counted.
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (ActivityLogin.class.getName().equals(i.getComponent().getClassName())) {
				started++;
			}
		}
		assertEquals(1, started);
	}
}
