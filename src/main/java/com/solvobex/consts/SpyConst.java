/*
 * Phase, career text and career icon lookups for the spy game, each a switch with a fallback so
 * unknown codes never throw. Career codes are 1 civilian and 2 spy; code 3 and any unknown value
 * give the unknown label.
 */
package com.solvobex.consts;

import com.solvobex.R;

public class SpyConst {
	public static final int VOTE_SHOW_TIME = 20000;

	public static final int CHANNEL_TYPE_COMMON  = 1;//普通通道

	public enum OPERA_TYPE {
		NONE,
		VOTE
	}

	/**
	 * Codes 0 to 5 cover the spy phases; any other code gives the number followed by ":未知阶段".
	 */
	public static String getPhaseStr(final int phase) {
		String ret = "";
		switch (phase) {
			case 0:
				ret = "未开始游戏";
				break;
			case 1:
				ret = "开始游戏";
				break;
			case 2:
				ret = "全体发言";
				break;
			case 3:
				ret = "全体投票";
				break;
			case 4:
				ret = "全体投票结束";
				break;
			case 5:
				ret = "游戏结束(公布结局)";
				break;
			default:
				ret = phase + ":未知阶段";
				break;
		}
		return ret;
	}

	public static String getCareerStr(final int typ) {
		String ret = "未知";
		switch (typ) {
			case 0:
				ret = "未知";
				break;
			case 1:
				ret = "平民";
				break;
			case 2:
				ret = "卧底";
				break;
			case 3:
				ret = "未知";
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * Both size branches return game_player_spy for typ 2, so size only changes the civilian icon.
	 * Unknown careers get game_player_unknown.
	 */
	public static int getCareerResID(final int typ, final int size) {
		int ret = R.drawable.game_player_unknown;
		if(1 == size){
			switch (typ) {
				case 1:
					ret = R.drawable.game_player_civil;
					break;
				case 2:
					ret = R.drawable.game_player_spy;
					break;
				default:
					break;
			}
		}
		else{
			switch (typ) {
				case 1:
					ret = R.drawable.playerinfo_civil_icon;
					break;
				case 2:
					ret = R.drawable.game_player_spy;
					break;
				default:
					break;
			}
		}
		return ret;
	}
}
