/*
 * Maps int codes to game enums and room sizes. Each enum stores an int code and exposes it through
 * a getter, and the static lookups turn ints back into results with a default instead of an error.
 */
package com.solvobex.consts;

public class GameConst {
	/**
	 * Maps room size codes 1, 2 and 3 (the ROOM_PLAYER_NUM values) to 8, 12 and 16 players. Any
	 * other code, including 0 or a negative, falls back to 8.
	 */
	public static int getRoomPlayerNumByType(final int type) {
		int ret = 8;
		switch (type) {
		case 1:
			ret = 8;
			break;
		case 2:
			ret = 12;
			break;
		case 3:
			ret = 16;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Inverse of LoginType.getValue for -1 through 3, so passing qq.getValue() returns qq. Any
	 * other value, such as 4, falls back to phone rather than failing.
	 */
	public static LoginType getLoginTypeByValue(final int value) {
		LoginType ret = LoginType.phone;
		switch (value) {
		case -1:
			ret = LoginType.test;
			break;
		case 0:
			ret = LoginType.phone;
			break;
		case 1:
			ret = LoginType.weixin;
			break;
		case 2:
			ret = LoginType.weibo;
			break;
		case 3:
			ret = LoginType.qq;
			break;
		default:
			break;
		}

		return ret;
	}

	public enum ROOM_PLAYER_NUM {
		NUM_8(1),
		NUM_12(2),
		NUM_16(3);
		private final int numType;
		ROOM_PLAYER_NUM(final int v){
			numType = v;
		}
		public int getValue(){return numType;}
	}

	public enum GamePlayerAlive{
		alive(0),
		dead(1);
		private final int status;
		GamePlayerAlive(final int _status){
			status = _status;
		}
		public int getValue(){
			return status;
		}
	}

	public enum GameBoolean{
		falseV(0),
		trueV(1);
		private final int status;
		GameBoolean(final int _status){
			status = _status;
		}
		public int getValue(){
			return status;
		}
	}

	public enum GameType{
		killer(1),
		spy(2),
		dixit(3);

		private final int type;
		GameType(final int _type){
			type = _type;
		}
		public int getValue(){
			return type;
		}
	}

	public enum LoginType {
		test(-1),
		phone(0),
		weixin(1),
		weibo(2),
		qq(3);
		private final int type;

		LoginType(final int _type){
			type = _type;
		}

		public int getValue(){return type;}
	}

	public enum Sex {
		boy(1),
		girl(2);
		private final int sex;
		Sex(final int _sex){
			sex = _sex;
		}
		public int getSex(){return sex;}
	}
}
