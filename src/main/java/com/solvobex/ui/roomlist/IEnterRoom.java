/*
 * Callback the room lists use to join a room by id and type.
 */
package com.solvobex.ui.roomlist;

public interface IEnterRoom {
    public void enterRoom(String rid, int roomType);
}
