package com.solvobex.data;

/**
 * Description:游戏设置需要初始化的信息
 */

public class GameSettingData {
    //投票类型
    public static boolean voteType = true;
    //房间类型
    public static int roomType = 1;
}
