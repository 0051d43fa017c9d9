// Stand-in for the live media SDK's com.zalsaza.live.YCConstant (only what the client uses).
package com.zalsaza.live;

public class YCConstant {

	public enum ScaleMode {
		ClipToBounds
	}
}
