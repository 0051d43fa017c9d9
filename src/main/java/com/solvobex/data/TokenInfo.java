/*
 * Holds one sid with a token as Base64 text and decoded bytes.
 */
package com.solvobex.data;

public class TokenInfo {
	public int uid = 0;
	public int sid = 0;
	public String tokenStr = "";
	public byte[] token = null;
}
