package com.solvobex.net.nio;

/**
 * Meant to queue the packets GameSocketMsgMgr receives. GameSocketMsgMgr only creates it and
 * calls nothing on it, so it has no members yet.
 */
public class PackageQueue {
}
