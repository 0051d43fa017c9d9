/*
 * Keeps a class-wide static registry of lobby rooms, split into a waiting list (roomState 0) and a
 * list for all other rooms, with an id map to skip duplicates. Callers read the live lists through
 * the getters and empty all three with clearAll.
 */
package com.solvobex.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大厅的房间列表
 */

public final class RoomListInfo {

	public int roomType;
	public int totalNum;
	public long roomId;
	public int playNum;
	public int guestCount;
	public long createUid;
	public long createTime;
	public String playerNick;
	public String iconUrl;
	
	// 房间状态,0为等待中
	public int roomState = 0;

	private final static RoomListInfo advertiseBar = new RoomListInfo();
	private final static ArrayList<RoomListInfo> listItem = new ArrayList<RoomListInfo>();

	private final static HashMap<Long, RoomListInfo> ids = new HashMap<Long, RoomListInfo>();
	
	private final static ArrayList<RoomListInfo> waitingListIntem = new ArrayList<RoomListInfo>();

	/**
	 * Adds nothing if the id already maps to an entry; roomState is read only here, so a later
	 * state change does not move a room between lists.
	 */
	public static void addRoom(Long id, RoomListInfo roomListInfo) {
		if (ids.get(id) != null) {
			return;
		}
		ids.put(id, roomListInfo);
		if (null != roomListInfo && (0 == roomListInfo.roomState)) {
			waitingListIntem.add(roomListInfo);
		} else {
			listItem.add(roomListInfo);
		}
	}

	public static ArrayList<RoomListInfo> getWaitingListItems() {
		return waitingListIntem;
	}
	
	public static ArrayList<RoomListInfo> getListItems() {
		return listItem;
	}

 
	public static void clearAll() {
		ids.clear();
		listItem.clear();
		waitingListIntem.clear();
	}

}
