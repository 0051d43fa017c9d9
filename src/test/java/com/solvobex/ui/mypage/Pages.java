package com.solvobex.ui.mypage;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.robolectric.Shadows;

import standin.server.StandInServer;

/** Finds the pages the app stacks on the home page and clicks on their views. */
public final class Pages {
	private Pages() {
	}

	/** The page of the last back-stack entry, or null. */
	public static Fragment top(FragmentActivity a) {
		FragmentManager fm = a.getSupportFragmentManager();
		int n = fm.getBackStackEntryCount();
		return n == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(n - 1).getName());
	}

	/** Waits until a page of cls is on top, resumed, with its view. */
	public static <T extends Fragment> T page(final FragmentActivity a, final Class<T> cls) {
		AppDriver.waitFor(cls.getSimpleName() + " on top", () -> {
			a.getSupportFragmentManager().executePendingTransactions();
			Fragment f = top(a);
			return cls.isInstance(f) && f.isResumed() && f.getView() != null;
		});
		return cls.cast(top(a));
	}

	public static FragmentMyPage myPage(ActivityHomePage home) {
		AppDriver.click(home, R.id.homeTabMyPage);
		final Fragment[] found = new Fragment[1];
		AppDriver.waitFor("my page", () -> {
			Fragment tab = home.getSupportFragmentManager().findFragmentByTag("tab2");
			found[0] = tab == null ? null : tab.getChildFragmentManager().findFragmentByTag(FragmentMyPage.class.getName());
			return found[0] != null && found[0].isResumed();
		});
		return (FragmentMyPage) found[0];
	}

	/** Signs a new user in from the launcher and answers the nick prompt the home page opens for them. */
	public static ActivityHomePage signIn(String phone, String nick) {
		ActivityHomePage home = AppDriver.signInByPhone(phone);
		MyinfoSettingNameFm name = page(home, MyinfoSettingNameFm.class);
		type(name, R.id.infoSettingNickInputTxt, nick);
		click(name, R.id.okBtnTxt);
		AppDriver.waitFor("the nick set", () -> top(home) == null && nick.equals(com.solvobex.consts.AppGlobal.account.detailInfo.nick));
		return home;
	}

	/** From a sign-in screen the app opened itself (after a log-out): phone button, SMS code, sign-in. */
	public static ActivityHomePage signInFrom(com.solvobex.ActivityMain main, String phone) {
		AppDriver.waitFor("the version XML", () -> com.solvobex.consts.AppGlobal.AppServerSockPort != 0);
		AppDriver.click(main, R.id.phone_btn);
		com.solvobex.ui.ActivityLogin login = AppDriver.next(com.solvobex.ui.ActivityLogin.class);
		AppDriver.type(login, R.id.yyuidText, phone);
		android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		AppDriver.click(login, R.id.sendPhoneCodeBtn);
		// a code of this phone may be left from an earlier sign-in: wait for the answer to this request
		AppDriver.waitFor("the SMS code", () -> AppDriver.latestAlert() != null && AppDriver.latestAlert() != before);
		AppDriver.type(login, R.id.appKeyText, StandInServer.lastCode(phone));
		AppDriver.click(login, R.id.btnLogin);
		return AppDriver.next(ActivityHomePage.class);
	}

	/** The texts of the views with this id in a list's rows, top to bottom. */
	public static java.util.List<String> texts(AbsListView list, int id) {
		layout(list);
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(id);
			if (t instanceof TextView) {
				out.add(((TextView) t).getText().toString());
			}
		}
		return out;
	}

	public static View view(Fragment f, int id) {
		View v = f.getView().findViewById(id);
		assertNotNull(v);
		return v;
	}

	public static String text(Fragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
	}

	public static void click(Fragment f, int id) {
		click(view(f, id));
	}

	public static void click(View v) {
		v.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Fragment f, int id, String s) {
		((EditText) view(f, id)).setText(s);
	}

	/** The row views a list shows now, laid out at a fixed size. */
	public static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, v);
		return v;
	}

	/** Lays a view out at a fixed size, so lists make their rows. */
	public static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 4000);
	}

	/** Whether a shown TextView under v (laid out first) has exactly this text. */
	public static boolean hasText(View v, String s) {
		layout(v);
		return hasText0(v, s);
	}

	private static boolean hasText0(View v, String s) {
		if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText0(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return false;
	}

	public static View find(ViewGroup v, int id) {
		View x = v.findViewById(id);
		assertNotNull(x);
		return x;
	}
}
