/*
 * Checks the web-page dialog fragment opened over the home page. It loads the URL it is given into
 * a WapWebView that has a WapWebViewClient, shows and hides a progress bar from the chrome
 * client's progress, and keeps the title the page reports. Its back button steps back through the
 * view's history before it dismisses the dialog, and its close button dismisses it at once.
 * Robolectric's WebView shadow loads no pages, so the test fills the history and calls the chrome
 * client's callbacks by hand.
 */
package com.solvobex.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebChromeClient;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.mypage.Pages;
import com.solvobex.ui.setup.webview.WapWebView;
import com.solvobex.ui.setup.webview.WapWebViewClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/**
	 * show() only schedules the fragment transaction; executePendingTransactions runs it now, so
	 * getDialog() is set before the wait begins.
	 */
	private static FragmentWebView open(ActivityHomePage home, String url) {
		FragmentWebView web = FragmentWebView.newInstance(url);
		web.show(home.getSupportFragmentManager(), "web");
		home.getSupportFragmentManager().executePendingTransactions();
		AppDriver.waitFor("the web page", () -> web.getDialog() != null && web.getDialog().isShowing());
		return web;
	}

	/** Opened over the home page with a URL: progress and title from the page, back through the history, then close. */
	@Test
	public void backStepsThroughTheHistoryThenCloses() {
		ActivityHomePage home = Pages.signIn("13800000701", "小明");
		String first = "http://cdn.gameapp.example/events/index.html";
		String second = "http://cdn.gameapp.example/events/rules.html";
		FragmentWebView web = open(home, first);
		WapWebView view = (WapWebView) web.getDialog().findViewById(R.id.fm_webview);
		assertEquals(first, Shadows.shadowOf(view).getLastLoadedUrl());
		assertTrue(Shadows.shadowOf(view).getWebViewClient() instanceof WapWebViewClient);

		WebChromeClient chrome = Shadows.shadowOf(view).getWebChromeClient();
		// At progress 40 the bar is visible and shows 40. At 100 it is set to GONE.
		chrome.onProgressChanged(view, 40);
		assertEquals(View.VISIBLE, view.progressbar.getVisibility());
		assertEquals(40, view.progressbar.getProgress());
		chrome.onProgressChanged(view, 100);
		assertEquals(View.GONE, view.progressbar.getVisibility());

		// the page loaded, then a link on it followed inside the view
		Shadows.shadowOf(view).pushEntryToHistory(first);
		view.loadUrl(second);
		Shadows.shadowOf(view).pushEntryToHistory(second);
		chrome.onReceivedTitle(view, "规则");
		assertEquals("规则", view.getReceivedTitle());
		// The first back press returns the view to the first URL and the dialog stays open. The
		// second, with no history left, removes the fragment.
		Pages.click(web.getDialog().findViewById(R.id.backBtn));
		assertEquals(first, view.getUrl());
		assertTrue(web.getDialog().isShowing());
		Pages.click(web.getDialog().findViewById(R.id.backBtn));
		assertFalse(web.isAdded());

		// A fresh instance checks that the close button dismisses the dialog without stepping
		// through any history.
		FragmentWebView again = open(home, first);
		Pages.click(again.getDialog().findViewById(R.id.closeBtn));
		assertFalse(again.isAdded());
	}
}
