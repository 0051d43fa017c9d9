/*
 * Drives the bug-report dialog from the my-page menu against a test server started once for the
 * class. The server step points the upload host at a loopback address made from this JVM's process
 * id and gives the server a temporary directory for uploaded logs. The test first submits with no
 * reason chosen and sees the submit refused. It then submits with one checkbox and a typed line,
 * waits for the success alert, and reads the stored log to find both reasons.
 */
package com.solvobex.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.mypage.FragmentMyPage;
import com.solvobex.ui.mypage.Pages;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
	private static File logs;

	/**
	 * LogFile posts to http://upload.example/ with a client that ignores the proxy settings: the JVM's
	 * hosts file (the surefire argLine names it) maps that host to a loopback address of this JVM, where
	 * the stand-in also answers on port 80.
	 */
	@BeforeClass
	public static void server() throws Exception {
		// The hosts file path must be given on the command line, because the JVM reads it for name
		// lookups.
		String hosts = System.getProperty("jdk.net.hosts.file");
		assertNotNull("run with -Djdk.net.hosts.file", hosts);
		long pid = Long.parseLong(java.lang.management.ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
		// Each of the two middle octets stays in 1..250; for example, pid 1000 gives 1000 % 250 =
		// 0 → 1 and 1000 / 250 % 250 = 4 → 5, so the address is 127.1.5.80.
		String addr = "127." + (1 + pid % 250) + "." + (1 + pid / 250 % 250) + ".80";
		// Overwrites the whole hosts file with this one mapping, so the upload host resolves only
		// to this JVM's address.
		Files.write(Paths.get(hosts), (addr + " upload.example\n").getBytes(StandardCharsets.UTF_8));
		// The server writes each uploaded log here, and the test reads the result back from this
		// directory.
		logs = Files.createTempDirectory("logs").toFile();
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 2000;
		s.logsDir = logs;
		// The server also serves HTTP on port 80 of the mapped address, which is where the upload
		// request lands.
		s.httpAlso = addr + ":80";
		AppDriver.startServer(s);
	}

	@Test
	public void reportWithReasonsUploadsTodaysLog() throws Exception {
		ActivityHomePage home = Pages.signIn("13800000601", "小明");
		FragmentMyPage my = Pages.myPage(home);
		Pages.click(my, R.id.mpMenuBug);
		Dialog report = ShadowDialog.getLatestDialog();
		assertTrue(report instanceof FmReportLogDialog);
		Pages.click(report.findViewById(R.id.reportSubmitBtn));
		// Submitting with no reason checked only shows this toast, and the dialog stays open.
		assertEquals("请先选择一个原因", AppDriver.latestToast());
		assertTrue(report.isShowing());

		((CheckBox) report.findViewById(R.id.checkBox2)).setChecked(true);
		((android.widget.EditText) report.findViewById(R.id.editText)).setText("进不去房间");
		Pages.click(report.findViewById(R.id.reportSubmitBtn));
		// A valid submit closes the dialog right away, while the upload finishes later; hence the
		// wait on the alert below.
		assertTrue(!report.isShowing());
		AppDriver.waitFor("the upload", () -> AppDriver.latestAlert() != null
				&& "文件 上传成功!".equals(String.valueOf(Shadows.shadowOf(AppDriver.latestAlert()).getMessage())));
		// The stored name is the uid, today's date as yyyy-MM-dd and "_log.txt"; for example, uid
		// 42 gives "42_<today>_log.txt".
		File got = new File(logs, AppGlobal.account.uid + "_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_log.txt");
		String text = new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8);
		// Each chosen reason's label and then the typed text appear as lines indented with "  - ",
		// in that order.
		assertTrue(text, text.contains("  - " + ((CheckBox) report.findViewById(R.id.checkBox2)).getText() + "\n  - 进不去房间\n"));
	}
}
