/*
 * Saves an AppLoginInfo through FileObjUtil under the application context, then reads it back by
 * the same file name and checks that uid, token and account name come back unchanged.
 */
package com.solvobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileObjUtilTest {
	@Test
	public void keepsLoginInfoAcrossSaveAndLoad() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Before the save, the fresh test application has no such file, so getObject answers null.
		assertNull(FileObjUtil.getObject(ctx, "LoginAccountObject.obj"));
		AppLoginInfo info = new AppLoginInfo();
		info.uid = 42;
		info.token = "tok";
		info.accname = "13800000000";
		FileObjUtil.saveObject(ctx, "LoginAccountObject.obj", info);

		AppLoginInfo back = (AppLoginInfo) FileObjUtil.getObject(ctx, "LoginAccountObject.obj");
		assertEquals(42, back.uid);
		assertEquals("tok", back.token);
		assertEquals("13800000000", back.accname);
	}
}
