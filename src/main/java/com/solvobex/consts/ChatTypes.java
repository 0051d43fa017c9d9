package com.solvobex.consts;

/**
 * MSG_CHAT is 0 while the other kinds start at 1; all values must stay distinct.
 */
public final class ChatTypes {
	// 世界消息 - 喇叭消息
	public static final int MSG_SPEAKER = 1;
	// 系统消息
	public static final int MSG_SYSTEM = 2;
	// 礼物消息
	public static final int MSG_SEND_GIFT = 3;
	// 分享消息
	public static final int MSG_SHARE = 4;
	// 关注
	public static final int MSG_FOLLOW = 5;
	// 好友申请
	public static final int MSG_FRIEND = 6;

	// 私聊消息
	public static final int MSG_CHAT = 0;

	// 消息最大值
	public static final int CHAT_MAX_NUM = 100;
}
