/*
 * Checks EventMgr under Robolectric: handlers are named by method on the registered object, get
 * the dispatched arguments, run on the main looper's thread, and stop after del or after their run
 * count.
 */
package com.solvobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventMgrTest {
	private static final int EVENT = 990001;
	private final List<String> got = new ArrayList<>();
	private Thread gotOn;

	/**
	 * Records each call as text joined to n, so ("a", 1) becomes "a1", along with the thread it
	 * ran on.
	 */
	private void onEvent(String text, Integer n) {
		got.add(text + n);
		gotOn = Thread.currentThread();
	}

	@Test
	public void eventFromAnotherThreadReachesHandlerOnMainThreadAndNotAfterDel() throws Exception {
		EventMgr.reg(EVENT, this, "onEvent");
		// The same registration made twice must still deliver once, as the "[a1]" assertion
		// requires.
		EventMgr.reg(EVENT, this, "onEvent");
		Thread t = new Thread(() -> EventMgr.dispatch(EVENT, "a", 1));
		t.start();
		t.join();
		// Runs what was posted to the main looper, so the handler call finishes before the
		// assertions.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[a1]", got.toString());
		assertSame(Looper.getMainLooper().getThread(), gotOn);

		EventMgr.del(EVENT, this, "onEvent");
		EventMgr.dispatch(EVENT, "b", 2);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[a1]", got.toString());
	}

	@Test
	public void handlerRegisteredForNRunsRemovesItself() {
		EventMgr.reg(EVENT, this, "onEvent", 1);
		EventMgr.dispatch(EVENT, "a", 1);
		EventMgr.dispatch(EVENT, "b", 2);
		assertEquals("[a1]", got.toString());
	}
}
