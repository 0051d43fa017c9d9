/*
 * Keeps a short per-friend chat history on disk, one file per uid in the SD card cache directory,
 * and puts it back in front of live messages. Files are read into friendMsgsCacheTable in two
 * ways: all at once on a background thread at login, or per uid on demand. fileUid records, for
 * each uid, whether that loaded history still waits to be merged, and it is also the lock that
 * guards both maps. checkNeedAddHistoryMsg does the merge once per uid. Saving runs on background
 * threads and keeps at most the latest five messages per friend.
 */
package com.solvobex.controller;

import com.solvobex.consts.AppGlobal;
import com.solvobex.data.RelationInfo;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.utils.FileObjUtil;
import com.solvobex.utils.SDCardUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChatMsgCacheFileConrtroller {
	private static ChatMsgCacheFileConrtroller mInstance = null;

	/**
	 * Keyed by friend uid and holds the history read from that uid's file; it is read and written
	 * under the fileUid lock.
	 */
	private static final HashMap<Long, ArrayList<RelationMsgInfo>> friendMsgsCacheTable = new HashMap<Long, ArrayList<RelationMsgInfo>>();//聊天记录缓存
	/**
	 * true means history was loaded from file and not yet merged into a list. false means it was
	 * already merged, or that there was no file when it was first looked for. A missing key means
	 * it was never looked for.
	 */
	private static final HashMap<Long, Boolean> fileUid = new HashMap<Long, Boolean>(); // 当前有没有聊天文件丢内存

	public static ChatMsgCacheFileConrtroller getInstance() {
		if (mInstance == null) mInstance = new ChatMsgCacheFileConrtroller();
		return mInstance;
	}

	public void checkNeedAddHistoryMsg(long uid, List<RelationMsgInfo> datas) {
		//如果有下拉缓存历史记录
		if (datas != null) {
			synchronized (fileUid) {
				// Loads the file first if this uid was never looked up, so the flag check below
				// sees the result of that load.
				getMsgCacheFile(uid); // 获取缓存文件
				if (fileUid.containsKey(uid) && fileUid.get(uid)) {
					// Setting the flag to false makes the merge happen once; later calls for the
					// same uid leave datas untouched.
					fileUid.remove(uid);
					fileUid.put(uid, false);
					List<RelationMsgInfo> hostoryList = friendMsgsCacheTable.get(uid);
					if (hostoryList != null && hostoryList.size() > 0) {
						for (int i = 0; i < hostoryList.size(); ++i) {
							// Inserting item i at index i keeps the cached order ahead of the live
							// messages, e.g. history [a,b] and datas [c,d] become [a,b,c,d].
							datas.add(i, hostoryList.get(i)); //将缓存在本地中的聊天记录放在最前面
						}
					}
				}
			}
		}
	}

	/**
	 * 检查聊天缓存文件在不在
	 * @param uid
	 * @return
	 */
	public boolean checkMsgCacheFile(long uid){
		String cachePath = SDCardUtil.getInstance().getCacheDirectory();
		File file = new File(cachePath + File.separator + uid);
		return file.exists() && file.isFile();
	}

	/**
	 * 获数据进缓存，查询指定文件
	 * @param uid
	 */
	public void getMsgCacheFile(long uid) {
		
		synchronized (fileUid) {
			if (fileUid.containsKey(uid)) { //如果缓存中已经有
				return;
			}
			// No file yet: this run's messages stay in memory, so a file saved later in the run is not
			// read back on top of them.
			if (!checkMsgCacheFile(uid)) { //文件不存在
				fileUid.put(uid, false);
				return;
			}

			String cachePath = SDCardUtil.getInstance().getCacheDirectory() + File.separator + uid;
			File file = new File(cachePath);
			Object info = FileObjUtil.getObject(AppGlobal.appCurActivity, file);
			// The stored object is cast to a message list; the true flag below marks it as waiting
			// to be merged.
			friendMsgsCacheTable.put(uid, (ArrayList<RelationMsgInfo>) info);
			fileUid.put(uid, true);
		}
	}

	/**
	 * 转移登陆时缓存数据到内存
	 */
	public void getMsgCacheFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cachePath = SDCardUtil.getInstance().getCacheDirectory();
				File cacheDir = new File(cachePath);
				if (cacheDir.isDirectory()) {
					String[] filelist = cacheDir.list();
					for (int i = 0; i < filelist.length; i ++){
						String fileStr = cachePath + File.separator + filelist[i];
						File tempFile = new File(fileStr);
						if (tempFile.exists() && tempFile.isFile()) {
							// The file is read outside the lock; only the map updates below take
							// it.
							Object info = FileObjUtil.getObject(AppGlobal.appCurActivity, tempFile);
							synchronized (fileUid) {
								// Each directory entry is parsed as a uid, so files here are
								// expected to be named by numeric uids. Uids already looked up by
								// getMsgCacheFile(uid) are skipped, so this bulk load never
								// replaces history that was read or merged before.
								if (!fileUid.containsKey(Long.parseLong(filelist[i]))) {
									friendMsgsCacheTable.put(Long.parseLong(filelist[i]), (ArrayList<RelationMsgInfo>) info);
									fileUid.put(Long.parseLong(filelist[i]), true);
								}
							}
						}
					}
				}
			}
		}).start();
	}

	public void saveMsgCacheFile(){
		//启动新线程保存消息到本地，否则阻塞主线程
		new Thread(){
			@Override
			public void run() {
				
				String cachePath = SDCardUtil.getInstance().getCacheDirectory() + File.separator;

				Set set;
				synchronized (fileUid) {
					// The keys are copied under the lock so the deletion loop below runs without
					// holding it.
					set = new HashSet<Long>(fileUid.keySet());
				}
				Iterator iter = set.iterator();
				while(iter.hasNext()) {
					Long uid = (Long)iter.next();
					// Because saveFile is true, a uid's file is deleted only when the live list
					// has more messages than the cached history.
					deleteMsgCacheFile(uid);
				}

				HashMap<Long, ArrayList<RelationMsgInfo>> map = RelationMsgInfo.getFriendMsgsTable();
				ArrayList<RelationInfo> infoList = RelationInfo.getFriendListItems();
				for (int i = 0; i < infoList.size(); i ++){
					if (map.get(infoList.get(i).uid) != null) {
						ArrayList<RelationMsgInfo> tempList = new ArrayList<RelationMsgInfo>();
						// Example: with 8 messages, count is 3. n runs from 7 down to 3 and each
						// item is inserted at index 0, so tempList holds items 3 to 7 in their
						// original order.
						if (map.get(infoList.get(i).uid).size() > 5) { // 如果消息超过5条，只保存最新5条
							int count = map.get(infoList.get(i).uid).size() - 5;
							for (int n = map.get(infoList.get(i).uid).size() - 1; n >= count; n--) {
								tempList.add(0,map.get(infoList.get(i).uid).get(n));
							}
						}else {
							// A list of five messages or fewer is saved as the live list itself,
							// not as a copy.
							tempList = map.get(infoList.get(i).uid);
						}

						File file = new File(cachePath + infoList.get(i).uid);
						if (file.exists()) file.delete();
						FileObjUtil.saveObject(AppGlobal.appCurActivity, file, tempList);
					}
				}
			}
		}.start();
	}

	/**
	 * Saves one friend's history on a background thread with the same five-message limit; it does
	 * not delete other uids' files first.
	 */
	public void saveMsgCacheFile(final long uid){

		new Thread(){
			@Override
			public void run() {
				
				String cachePath = SDCardUtil.getInstance().getCacheDirectory() + File.separator;
				HashMap<Long, ArrayList<RelationMsgInfo>> map = RelationMsgInfo.getFriendMsgsTable();
				ArrayList<RelationMsgInfo> tempList = new ArrayList<RelationMsgInfo>();
				if (!map.isEmpty() && map.get(uid) != null) {
					if (map.get(uid).size() > 5) {
						int count = map.get(uid).size() - 5;
						for (int n = map.get(uid).size() - 1; n >= count; n--) {
							tempList.add(0, map.get(uid).get(n));
						}
					}else {
						tempList = map.get(uid);
					}
				}else {
					tempList = map.get(uid);
				}

				File file = new File(cachePath + uid);
				FileObjUtil.saveObject(AppGlobal.appCurActivity, file, tempList);

			}
		}.start();
	}

	public void deleteMsgCacheFile(long uid){
		deleteMsgCacheFile(uid, true);
	}

	public void deleteCacheFile(long uid) {
		String cachePath = SDCardUtil.getInstance().getCacheDirectory() + File.separator + uid;
		File file = new File(cachePath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * With saveFile true, the file is kept unless isNeedSaveCacheFile reports newer messages. With
	 * false, the entry whose name equals the uid is deleted regardless. No other file name ever
	 * matches.
	 */
	public void deleteMsgCacheFile(long uid, boolean saveFile){
		String cachePath = SDCardUtil.getInstance().getCacheDirectory();
		File cacheDir = new File(cachePath);
		if (cacheDir.isDirectory()) {
			String[] filelist = cacheDir.list();
			for (int i = 0; i < filelist.length; i++) {
				if (saveFile && !isNeedSaveCacheFile(uid)) {

				}else if (filelist[i].equals(String.valueOf(uid))) {
					String fileStr = cachePath + File.separator + filelist[i];
					File tempFile = new File(fileStr);
					tempFile.delete();
				}
			}
		}
	}

	/**
	 * 删除所有的消息缓存文件
	 */
	public void deleteAllMsgCacheFile(){
		String cachePath = SDCardUtil.getInstance().getCacheDirectory();
		File cacheDir = new File(cachePath);
		if (cacheDir.isDirectory()) {
			for (File filetemp : cacheDir.listFiles()) {
				filetemp.delete();
			}
		}
	}

	/**
	 * 检查消息列表中是否有缓存中没有的数据
	 * @return
	 */
	public boolean isNeedSaveCacheFile(long uid){
		
		ArrayList<RelationMsgInfo> infoList = RelationMsgInfo.getFriendMsgsItems(uid);
		ArrayList<RelationMsgInfo> cacheList;
		synchronized (fileUid) {
			cacheList = friendMsgsCacheTable.get(uid);
		}
		// Compares counts only: true when the live list is longer than the cached history, or when
		// live messages exist and there is no cache.
		if (infoList != null && infoList.size() > (cacheList == null ? 0 : cacheList.size())) {
			return true;
		}
		return false;
	}

	// 删除修改时间超过8小时的文件
	private void deleteFile(String root) throws IOException {
		File file = new File(root);
		if (file.isDirectory()) {
			Date dt = new Date();
			System.out.println(dt.toString());
			long nowSeconds =dt.getTime()/1000;
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				long lastModifiedSeconds = files[i].lastModified() / 1000;

				long age = nowSeconds - lastModifiedSeconds;

				// 28800 seconds is eight hours; any entry last modified longer ago than that is
				// removed.
				if (nowSeconds - lastModifiedSeconds > 28800L) {
					files[i].delete();
					deleteDirectory(files[i]);
				}
			}
		}
	}

	public static void deleteDirectory(File directory) throws IOException {
		if (directory.exists()) {
			cleanDirectory(directory);
			directory.delete();
		}
	}

	public static void cleanDirectory(File directory) throws IOException {
		if (!directory.exists()) {
			// Throws IllegalArgumentException when the path is missing or is not a directory, and
			// IOException when listFiles returns null.
			throw new IllegalArgumentException(directory + " does not exist");
		}

		if (!directory.isDirectory()) {
			throw new IllegalArgumentException(directory + " is not a directory");
		}

		File[] files = directory.listFiles();
		if (files == null) { // null if security restricted
			throw new IOException("Failed to list contents of " + directory);
		}
	}
}
