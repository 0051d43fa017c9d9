/*
 * Stand-in for the game server's account record (not part of the app): profile, scores, relations,
 * donations, the live socket session and the current room, all kept in memory.
 */
package standin.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class User {
	final int uid;
	final String accname;
	/** A stand-in player seated by the bots setting; it has no socket and takes the plainest action. */
	final boolean bot;
	/** The token from the last /login/auth; cmsg_login must carry it. */
	String token = "";

	String nick;
	String headUrl = "";
	String sign = "";
	int sex;
	int lv = 1;
	int coin;
	int gold;
	int charm;
	int heartsLeft;
	/** Day (days since the epoch) that heartsLeft belongs to. */
	int heartsDay = -1;
	int school;

	int killerScore;
	int killerTotalTimes;
	int killerWinTimes;
	int policeScore;
	int policeTotalTimes;
	int policeWinTimes;
	int commonScore;
	int commonTotalTimes;
	int commonWinTimes;

	final Set<Integer> following = new LinkedHashSet<Integer>();
	final Set<Integer> friends = new LinkedHashSet<Integer>();
	/** uids that asked this user for friendship and got no answer yet. */
	final Set<Integer> friendAsks = new LinkedHashSet<Integer>();
	/** donor uid -> gifts given to this user. */
	final Map<Integer, Integer> donations = new HashMap<Integer, Integer>();

	Conn conn;
	Room room;

	User(int uid, String accname, boolean bot, String nick) {
		this.uid = uid;
		this.accname = accname;
		this.bot = bot;
		this.nick = nick;
	}

	int totalScore() {
		return killerScore + policeScore + commonScore;
	}

	/** Bots are always reachable; people while their socket is up. */
	boolean online() {
		return bot || conn != null;
	}
}
