/*
 * Uploads a picture chosen through the app's photo picker and checks that it becomes the account's
 * head image. Media stands in for the device's media store: every query returns one row whose
 * values are 7 and the path of a 64 by 48 PNG written at test time. The server is started with its
 * storage directory in a fresh temp folder and a phaseMillis of 2000. The test clicks the head
 * image, runs the picker from the intent that click started, and hands the picker's result back to
 * the home activity. It then waits for the head name to become "h_" plus the uid and checks the
 * stored file, the shown drawable, and that the download address serves the same bytes.
 */
package com.solvobex.ui.mypage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.view.ViewGroup;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.components.photopicker.PhotoPickerActivity;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.yyStorage.BS2Client;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
public class HeadPictureTest {
	/**
	 * Shared between setup and the test, which looks for the uploaded file under it.
	 */
	private static File storage;

	/** The device's media store with one picture in it. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the provider instance that Robolectric creates can read the path the test
		 * sets.
		 */
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, but each row has two values, so
			// MatrixCursor.addRow throws unless exactly two columns are asked for.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {7, photo.getPath()});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@BeforeClass
	public static void server() throws Exception {
		storage = Files.createTempDirectory("storage").toFile();
		// The property must be set before Settings.fromSystemProperties reads it.
		System.setProperty("solvobex.storage.dir", storage.getPath());
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 2000;
		AppDriver.startServer(s);
	}

	@Test
	public void pickedPhotoIsUploadedSetAsHeadAndServedFromTheDownloadAddress() throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Media.photo = File.createTempFile("photo", ".png");
		ImageIO.write(img, "png", Media.photo);
		// Registered under the authority "media", the one the platform's media store uses.
		Robolectric.setupContentProvider(Media.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

		ActivityHomePage home = AppDriver.signInByPhone("13800000201");
		FragmentMyPage my = Pages.myPage(home);
		Pages.click(my, R.id.myHeadImg);
		// Clicking the head image started the picker for a result; its intent is captured so the
		// picker can be built from it.
		ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, req.intent).setup().get();
		// The picker's views are reached by child index: child 1 of the content root is the grid,
		// and child 1 of child 0 is the view clicked to confirm the pick.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) root.getChildAt(1);
		Pages.click(Pages.row(grid, 0));
		Pages.click(((ViewGroup) root.getChildAt(0)).getChildAt(1));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not pass the result between the two activities, so it is delivered to
		// the home activity by hand.
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		int uid = AppGlobal.account.uid;
		// For a uid of 42 the expected head name is "h_42", and the uploaded file is then stored
		// as killerhead/h_42.
		AppDriver.waitFor("the new head", () -> ("h_" + uid).equals(AppGlobal.account.detailInfo.headUrl));
		File stored = new File(storage, "killerhead/h_" + uid);
		assertTrue(stored.isFile());
		AppDriver.waitFor("the head shown", () -> ((ImageView) Pages.view(my, R.id.myHeadImg)).getDrawable() != null);

		URL url = new URL(BS2Client.getInstance().getHeadFileUrlByFileName(AppGlobal.account.detailInfo.headUrl));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (InputStream in = url.openStream()) {
			byte[] b = new byte[8192];
			// The loop stops when read returns 0 or -1, leaving the bytes read so far in got.
			for (int n; (n = in.read(b)) > 0;) {
				got.write(b, 0, n);
			}
		}
		assertArrayEquals(Files.readAllBytes(stored.toPath()), got.toByteArray());
	}
}
