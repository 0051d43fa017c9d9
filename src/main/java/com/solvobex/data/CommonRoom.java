/*
 * Plain field holder for one room: its id, player and guest counts, state and type, plus the
 * creator's nick, head URL, uid and creation time.
 */
package com.solvobex.data;

public class CommonRoom {
    public int roomId;
    public int totalNum = 0;
    public int playNum = 0;
    public int state = 0;
    public int roomType = 0;
    public int guestCount = 0;
    public String nick;
    public String headUrl;
    public int createUid = 0;
    public int createTime = 0;
}
