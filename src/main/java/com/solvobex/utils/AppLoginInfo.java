package com.solvobex.utils;

import com.solvobex.consts.GameConst;

import java.io.Serializable;

/**
 * The saved login: written to the app's private file "LoginAccountObject.obj" after a login and
 * read back on the next start. Also used for the entries of the test server list.
 */
public class AppLoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String accname = "";
	public int uid = 0;
	public String token = "";
	public GameConst.LoginType loginType = null;
	public boolean isRelease = false;
	public String verUrl = "";
	public String ipName = "";
	public int testServerListSelection = 0;
}
