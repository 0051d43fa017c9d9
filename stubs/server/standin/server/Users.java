/*
 * Stand-in for the game server's account services (not part of the app): socket login 10000 with the
 * token from /login/auth (a second login of the same uid kicks the first with 10001), storage token
 * 10003, profile 13000/13001, schools 13002/13004, charm hearts 13003 (daily limit, also to oneself as
 * the my-page button sends them; 13005 push),
 * follows/fans/friends 15001-15012, search 16000, donations 12030/17000 and ranks 17001-17003,
 * all computed from the users kept in memory.
 */
package standin.server;

import com.solvobex.net.nano.Killer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Users {
	private static final int PAGE_SIZE = 20;
	/** schoolId, schoolName, shortName, res (icon name). */
	private static final String[][] SCHOOLS = {
			{"1", "北方大学", "北大", "school_1"},
			{"2", "南方大学", "南大", "school_2"},
			{"3", "东海学院", "东海", "school_3"},
			{"4", "西山理工", "西理", "school_4"},
			{"5", "中原师范", "中师", "school_5"},
	};

	private final StandInServer server;
	private final Map<String, User> byAccount = new HashMap<String, User>();
	private final Map<Integer, User> byUid = new LinkedHashMap<Integer, User>();
	private int nextUid = 100001;
	private int botCount;

	Users(StandInServer server) {
		this.server = server;
	}

	User get(int uid) {
		return byUid.get(uid);
	}

	/** The account for a login name (phone number or WeChat code key), made on first use. */
	User account(String key, String accname) {
		User u = byAccount.get(key);
		if (u == null) {
			int uid = nextUid++;
			u = new User(uid, accname, false, "玩家" + uid);
			byAccount.put(key, u);
			byUid.put(uid, u);
		}
		return u;
	}

	User newBot() {
		int uid = nextUid++;
		botCount++;
		User u = new User(uid, "bot" + uid, true, "机器人" + botCount);
		u.sex = botCount % 2 + 1;
		byUid.put(uid, u);
		return u;
	}

	String issueToken(User u) {
		u.token = Long.toHexString(server.random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.currentTimeMillis());
		return u.token;
	}

	// ------------------------------------------------------------------ session

	void login(Conn c, Killer.cmsg_login m) {
		User u = byUid.get(m.uid);
		if (u == null || u.bot || u.token.isEmpty() || !u.token.equals(m.token)) {
			Killer.smsg_login r = new Killer.smsg_login();
			r.code = 5;
			c.send(10000, r);
			StandInServer.log("login refused for uid " + m.uid);
			return;
		}
		Conn old = u.conn;
		if (old != null && old != c) {
			Killer.smsg_logout out = new Killer.smsg_logout();
			out.code = 34;
			old.send(10001, out);
			old.user = null;
			old.close();
		}
		u.conn = c;
		c.user = u;
		Killer.smsg_login r = new Killer.smsg_login();
		r.code = 0;
		c.send(10000, r);
		StandInServer.log("login uid " + u.uid + " (" + c + ")");
		if (u.room != null) {
			u.room.onlineChanged(u);
		}
	}

	void onClosed(Conn c) {
		User u = c.user;
		if (u != null && u.conn == c) {
			u.conn = null;
			if (u.room != null) {
				u.room.onlineChanged(u);
			}
		}
	}

	void storageToken(User u) {
		Killer.smsg_storage_token r = new Killer.smsg_storage_token();
		r.code = 0;
		r.token = StandInServer.base64("storage:" + u.uid + ":" + StandInServer.nowSec());
		u.conn.send(10003, r);
	}

	// ------------------------------------------------------------------ profile

	Killer.msg_user msgUser(User t, User asker) {
		Killer.msg_user m = new Killer.msg_user();
		m.uid = t.uid;
		m.roomId = t.room != null ? t.room.id : 0;
		m.roomType = t.room != null ? t.room.type : 0;
		m.nick = t.nick;
		m.headUrl = t.headUrl;
		m.sex = t.sex;
		m.sign = t.sign;
		m.lv = t.lv;
		m.accname = t.accname;
		m.coin = t.coin;
		m.gold = t.gold;
		m.fansCount = fans(t).size();
		m.followingCount = t.following.size();
		m.friendsCount = t.friends.size();
		m.hasFollowed = relation(asker, t);
		m.charmHeart = heartsLeft(t);
		m.charm = t.charm;
		m.school = t.school;
		m.schoolName = schoolName(t.school);
		m.totalScore = t.totalScore();
		m.commonTotalTimes = t.commonTotalTimes;
		m.killerTotalTimes = t.killerTotalTimes;
		m.policeTotalTimes = t.policeTotalTimes;
		m.killerScore = t.killerScore;
		m.killerWinTimes = t.killerWinTimes;
		m.policeWinTimes = t.policeWinTimes;
		m.policeScore = t.policeScore;
		m.commonWinTimes = t.commonWinTimes;
		m.commonScore = t.commonScore;
		return m;
	}

	/** Friends by an accepted request (15006/15009) or by following each other (the client shows 1 as "互相关注"). */
	private boolean isFriend(User a, User b) {
		return a.friends.contains(b.uid) || (a.following.contains(b.uid) && b.following.contains(a.uid));
	}

	/** Relation of asker to t as the client reads hasFollowed: 1 friend, 2 following, 3 fan, 0 none. */
	private int relation(User asker, User t) {
		if (isFriend(asker, t)) {
			return 1;
		}
		if (asker.following.contains(t.uid)) {
			return 2;
		}
		if (t.following.contains(asker.uid)) {
			return 3;
		}
		return 0;
	}

	private List<User> fans(User t) {
		List<User> list = new ArrayList<User>();
		for (User x : byUid.values()) {
			if (x.following.contains(t.uid)) {
				list.add(x);
			}
		}
		return list;
	}

	void userInfo(User u, Killer.cmsg_user_info m) {
		User t = byUid.get(m.uid);
		Killer.smsg_user_info r = new Killer.smsg_user_info();
		if (t == null) {
			r.code = 9;
		} else {
			r.code = 0;
			r.userInfo = msgUser(t, u);
		}
		u.conn.send(13000, r);
	}

	/**
	 * Each edit page sets one field and leaves the others default: a non-empty string or sex > 0 is a
	 * change; the reply echoes the changed fields and "-1" / 0 for the rest. A request with nothing set
	 * clears the sign (the only field the pages can set to "").
	 */
	void setUserInfo(User u, Killer.cmsg_set_user_info m) {
		Killer.smsg_set_user_info r = new Killer.smsg_set_user_info();
		r.code = 0;
		r.nick = "-1";
		r.headUrl = "-1";
		r.sign = "-1";
		r.sex = 0;
		boolean any = false;
		if (!m.nick.isEmpty()) {
			u.nick = m.nick;
			r.nick = m.nick;
			any = true;
		}
		if (!m.headUrl.isEmpty()) {
			u.headUrl = m.headUrl;
			r.headUrl = m.headUrl;
			any = true;
		}
		if (m.sex > 0) {
			u.sex = m.sex;
			r.sex = m.sex;
			any = true;
		}
		if (!m.sign.isEmpty() || !any) {
			u.sign = m.sign;
			r.sign = m.sign;
		}
		u.conn.send(13001, r);
	}

	void baseSchools(User u) {
		Killer.smsg_base_school r = new Killer.smsg_base_school();
		r.bases = new Killer.msg_base_school[SCHOOLS.length];
		for (int i = 0; i < SCHOOLS.length; i++) {
			Killer.msg_base_school b = new Killer.msg_base_school();
			b.schoolId = Integer.parseInt(SCHOOLS[i][0]);
			b.schoolName = SCHOOLS[i][1];
			b.shortName = SCHOOLS[i][2];
			b.res = SCHOOLS[i][3];
			r.bases[i] = b;
		}
		u.conn.send(13004, r);
	}

	void setSchool(User u, Killer.cmsg_set_school m) {
		Killer.smsg_set_school r = new Killer.smsg_set_school();
		r.schoolId = m.school;
		if (schoolName(m.school).isEmpty()) {
			r.code = 9;
		} else if (u.school != 0) {
			// a school is bound once (the client shows 8 as "已绑定过")
			r.code = 8;
		} else {
			u.school = m.school;
			r.code = 0;
		}
		u.conn.send(13002, r);
	}

	private static String schoolName(int id) {
		for (String[] s : SCHOOLS) {
			if (Integer.parseInt(s[0]) == id) {
				return s[1];
			}
		}
		return "";
	}

	private String schoolRes(int id) {
		for (String[] s : SCHOOLS) {
			if (Integer.parseInt(s[0]) == id) {
				return s[3];
			}
		}
		return "";
	}

	private int heartsLeft(User u) {
		int today = (int) (System.currentTimeMillis() / 86400000L);
		if (u.heartsDay != today) {
			u.heartsDay = today;
			u.heartsLeft = server.settings.dailyHearts;
		}
		return u.heartsLeft;
	}

	void sendCharmHeart(User u, Killer.cmsg_send_charm_heart m) {
		Killer.smsg_send_charm_heart r = new Killer.smsg_send_charm_heart();
		User t = byUid.get(m.uid);
		if (t == null) {
			r.code = 9;
		} else if (heartsLeft(u) <= 0) {
			r.code = 33;
		} else {
			u.heartsLeft--;
			t.charm++;
			r.code = 0;
			if (t.conn != null) {
				Killer.smsg_sync_player_attr sync = new Killer.smsg_sync_player_attr();
				Killer.msg_attr a = new Killer.msg_attr();
				a.field = "charm";
				a.value = String.valueOf(t.charm);
				sync.attrs = new Killer.msg_attr[] {a};
				t.conn.send(13005, sync);
			}
		}
		r.charmHeartLeft = heartsLeft(u);
		u.conn.send(13003, r);
	}

	// ------------------------------------------------------------------ relations

	private Killer.msg_user[] page(List<User> list, int pageNum, User asker) {
		int from = Math.max(pageNum - 1, 0) * PAGE_SIZE;
		int to = Math.min(from + PAGE_SIZE, list.size());
		List<Killer.msg_user> out = new ArrayList<Killer.msg_user>();
		for (int i = from; i < to; i++) {
			out.add(msgUser(list.get(i), asker));
		}
		return out.toArray(new Killer.msg_user[out.size()]);
	}

	private List<User> users(Iterable<Integer> uids) {
		List<User> list = new ArrayList<User>();
		for (int uid : uids) {
			User x = byUid.get(uid);
			if (x != null) {
				list.add(x);
			}
		}
		return list;
	}

	void followings(User u, Killer.cmsg_followings m) {
		User t = byUid.get(m.uid);
		Killer.smsg_followings r = new Killer.smsg_followings();
		r.uid = m.uid;
		r.users = t == null ? new Killer.msg_user[0] : page(users(t.following), m.pageNum, u);
		u.conn.send(15001, r);
	}

	void fans(User u, Killer.cmsg_fans m) {
		User t = byUid.get(m.uid);
		Killer.smsg_fans r = new Killer.smsg_fans();
		r.uid = m.uid;
		r.users = t == null ? new Killer.msg_user[0] : page(fans(t), m.pageNum, u);
		u.conn.send(15002, r);
	}

	void friends(User u, Killer.cmsg_friends m) {
		User t = byUid.get(m.uid);
		Killer.smsg_friends r = new Killer.smsg_friends();
		r.code = t == null ? 9 : 0;
		List<User> list = new ArrayList<User>();
		if (t != null) {
			for (User x : byUid.values()) {
				if (isFriend(t, x)) {
					list.add(x);
				}
			}
		}
		r.users = page(list, m.pageNum, u);
		u.conn.send(15003, r);
	}

	void addFollow(User u, Killer.cmsg_add_follow m) {
		Killer.smsg_add_follow r = new Killer.smsg_add_follow();
		User t = byUid.get(m.uid);
		if (t == null) {
			r.code = 9;
		} else if (t == u) {
			r.code = 26;
		} else if (u.following.contains(t.uid)) {
			r.code = 8;
		} else {
			boolean was = isFriend(u, t);
			u.following.add(t.uid);
			r.code = 0;
			u.conn.send(15004, r);
			friendshipChanged(u, t, was);
			return;
		}
		u.conn.send(15004, r);
	}

	void delFollow(User u, Killer.cmsg_del_follow m) {
		Killer.smsg_del_follow r = new Killer.smsg_del_follow();
		r.uid = m.uid;
		User t = byUid.get(m.uid);
		boolean was = t != null && isFriend(u, t);
		r.code = u.following.remove(m.uid) ? 0 : 9;
		u.conn.send(15005, r);
		if (t != null) {
			friendshipChanged(u, t, was);
		}
	}

	/** 15011 to both when a follow made or ended their friendship. */
	private void friendshipChanged(User u, User t, boolean was) {
		if (was != isFriend(u, t)) {
			friendChanged(u, t);
			friendChanged(t, u);
		}
	}

	void addFriend(User u, Killer.cmsg_add_friend m) {
		Killer.smsg_add_friend r = new Killer.smsg_add_friend();
		User t = byUid.get(m.uid);
		if (t == null) {
			r.code = 9;
		} else if (t == u) {
			r.code = 26;
		} else if (isFriend(u, t)) {
			r.code = 8;
		} else if (!t.online()) {
			r.code = 20;
		} else {
			r.code = 0;
			t.friendAsks.add(u.uid);
		}
		u.conn.send(15006, r);
		if (r.code == 0) {
			if (t.bot) {
				// the plainest answer: a stand-in player accepts
				answerFriend(t, u.uid, 1);
			} else {
				Killer.smsg_add_friend_notice n = new Killer.smsg_add_friend_notice();
				n.user = msgUser(u, t);
				t.conn.send(15008, n);
			}
		}
	}

	void responseAddFriend(User u, Killer.cmsg_response_add_friend m) {
		Killer.smsg_response_add_friend r = new Killer.smsg_response_add_friend();
		r.code = answerFriend(u, m.uid, m.isAgree);
		u.conn.send(15009, r);
	}

	private int answerFriend(User u, int askerUid, int agree) {
		User a = byUid.get(askerUid);
		if (a == null || !u.friendAsks.remove(askerUid)) {
			return 9;
		}
		if (agree == 1) {
			u.friends.add(a.uid);
			a.friends.add(u.uid);
			friendChanged(u, a);
			friendChanged(a, u);
		}
		return 0;
	}

	/** 15011 to to, naming other. */
	private void friendChanged(User to, User other) {
		if (to.conn != null) {
			Killer.smsg_friend_change_notice n = new Killer.smsg_friend_change_notice();
			n.user = msgUser(other, to);
			to.conn.send(15011, n);
		}
	}

	/** No 15011 follows: the client adds the user of every 15011 to its friend list. */
	void delFriend(User u, Killer.cmsg_del_friend m) {
		Killer.smsg_del_friend r = new Killer.smsg_del_friend();
		r.uid = m.uid;
		User t = byUid.get(m.uid);
		if (t == null || !u.friends.remove(t.uid)) {
			r.code = 9;
			u.conn.send(15012, r);
			return;
		}
		t.friends.remove(u.uid);
		r.code = 0;
		u.conn.send(15012, r);
	}

	void search(User u, Killer.cmsg_search_user m) {
		String q = m.content.trim().toLowerCase();
		List<User> found = new ArrayList<User>();
		if (!q.isEmpty()) {
			for (User x : byUid.values()) {
				if (String.valueOf(x.uid).equals(q)) {
					found.add(0, x);
				} else if (x.nick.toLowerCase().contains(q)) {
					found.add(x);
				}
			}
		}
		Killer.smsg_search_user r = new Killer.smsg_search_user();
		r.users = page(found, 1, u);
		u.conn.send(16000, r);
	}

	// ------------------------------------------------------------------ donations and ranks

	void recordGift(User from, User to, int count) {
		Integer old = to.donations.get(from.uid);
		to.donations.put(from.uid, (old == null ? 0 : old) + count);
	}

	private Killer.msg_donate_user[] donors(final User t) {
		List<Integer> uids = new ArrayList<Integer>(t.donations.keySet());
		Collections.sort(uids, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int d = t.donations.get(b) - t.donations.get(a);
				return d != 0 ? d : a - b;
			}
		});
		Killer.msg_donate_user[] out = new Killer.msg_donate_user[uids.size()];
		for (int i = 0; i < uids.size(); i++) {
			User x = byUid.get(uids.get(i));
			Killer.msg_donate_user d = new Killer.msg_donate_user();
			d.uid = x.uid;
			d.accname = x.accname;
			d.nick = x.nick;
			d.headUrl = x.headUrl;
			d.sex = x.sex;
			d.donate = t.donations.get(x.uid);
			d.rank = i + 1;
			out[i] = d;
		}
		return out;
	}

	void donateList(User u, Killer.cmsg_donate_list m) {
		User t = byUid.get(m.uid);
		Killer.smsg_donate_list r = new Killer.smsg_donate_list();
		r.code = t == null ? 9 : 0;
		r.users = t == null ? new Killer.msg_donate_user[0] : donors(t);
		u.conn.send(12030, r);
	}

	void donateRank(User u, Killer.cmsg_user_donate_rank m) {
		User t = byUid.get(m.uid);
		Killer.smsg_user_donate_rank r = new Killer.smsg_user_donate_rank();
		r.code = t == null ? 9 : 0;
		r.users = t == null ? new Killer.msg_donate_user[0] : donors(t);
		u.conn.send(17000, r);
	}

	/** Rank pages' careers: 1 police, 2 killer, 3 civilian, 4 charm. */
	private static int careerScore(User x, int career) {
		switch (career) {
		case 1:
			return x.policeScore;
		case 2:
			return x.killerScore;
		case 3:
			return x.commonScore;
		default:
			return x.charm;
		}
	}

	private List<User> sorted(final int career) {
		List<User> list = new ArrayList<User>(byUid.values());
		Collections.sort(list, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				int sa = career == 0 ? a.totalScore() : careerScore(a, career);
				int sb = career == 0 ? b.totalScore() : careerScore(b, career);
				return sa != sb ? sb - sa : a.uid - b.uid;
			}
		});
		return list;
	}

	private static Killer.msg_score_rank scoreRank(User x, int career, int rank) {
		Killer.msg_score_rank s = new Killer.msg_score_rank();
		s.uid = x.uid;
		s.accname = x.accname;
		s.nick = x.nick;
		s.headUrl = x.headUrl;
		s.sex = x.sex;
		s.score = careerScore(x, career);
		s.rank = rank;
		return s;
	}

	void careerRank(User u, Killer.cmsg_career_rank m) {
		List<User> list = sorted(m.career);
		int page = Math.max(m.pageNum, 1);
		Killer.smsg_career_rank r = new Killer.smsg_career_rank();
		r.code = m.career >= 1 && m.career <= 4 ? 0 : 26;
		r.career = m.career;
		r.currPage = page;
		r.selfInfo = scoreRank(u, m.career, list.indexOf(u) + 1);
		List<Killer.msg_score_rank> rows = new ArrayList<Killer.msg_score_rank>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, list.size()); i++) {
			rows.add(scoreRank(list.get(i), m.career, i + 1));
		}
		r.users = rows.toArray(new Killer.msg_score_rank[rows.size()]);
		u.conn.send(17001, r);
	}

	private Killer.msg_user_score_stat stat(User x, int rank) {
		Killer.msg_user_score_stat s = new Killer.msg_user_score_stat();
		s.uid = x.uid;
		s.accname = x.accname;
		s.nick = x.nick;
		s.headUrl = x.headUrl;
		s.sex = x.sex;
		s.rank = rank;
		s.school = x.school;
		s.schoolName = schoolName(x.school);
		s.totalScore = x.totalScore();
		s.killerTotalTimes = x.killerTotalTimes;
		s.killerWinTimes = x.killerWinTimes;
		s.killerScore = x.killerScore;
		s.policeScore = x.policeScore;
		s.policeTotalTimes = x.policeTotalTimes;
		s.policeWinTimes = x.policeWinTimes;
		s.commonScore = x.commonScore;
		s.commonTotalTimes = x.commonTotalTimes;
		s.commonWinTimes = x.commonWinTimes;
		return s;
	}

	private static int totalPages(int count) {
		return Math.max((count + PAGE_SIZE - 1) / PAGE_SIZE, 1);
	}

	void activityRank(User u, Killer.cmsg_activity_rank m) {
		List<User> list = sorted(0);
		int page = Math.max(m.pageNum, 1);
		Killer.smsg_activity_rank r = new Killer.smsg_activity_rank();
		r.code = 0;
		r.currPage = page;
		r.totalPage = totalPages(list.size());
		List<Killer.msg_user_score_stat> rows = new ArrayList<Killer.msg_user_score_stat>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, list.size()); i++) {
			rows.add(stat(list.get(i), i + 1));
		}
		r.users = rows.toArray(new Killer.msg_user_score_stat[rows.size()]);
		u.conn.send(17003, r);
	}

	void schoolRank(User u, Killer.cmsg_school_rank m) {
		List<User> byScore = sorted(0);
		final Map<Integer, Integer> schoolScore = new HashMap<Integer, Integer>();
		List<Integer> ids = new ArrayList<Integer>();
		for (String[] s : SCHOOLS) {
			int id = Integer.parseInt(s[0]);
			ids.add(id);
			int sum = 0;
			for (User x : byScore) {
				if (x.school == id) {
					sum += x.totalScore();
				}
			}
			schoolScore.put(id, sum);
		}
		Collections.sort(ids, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int d = schoolScore.get(b) - schoolScore.get(a);
				return d != 0 ? d : a - b;
			}
		});
		int page = Math.max(m.pageNum, 1);
		Killer.smsg_school_rank r = new Killer.smsg_school_rank();
		r.code = 0;
		r.currPage = page;
		r.totalPage = totalPages(ids.size());
		r.selfInfo = stat(u, byScore.indexOf(u) + 1);
		List<Killer.msg_school_rank> rows = new ArrayList<Killer.msg_school_rank>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, ids.size()); i++) {
			int id = ids.get(i);
			Killer.msg_school_rank s = new Killer.msg_school_rank();
			s.schoolId = id;
			s.schoolName = schoolName(id);
			s.schoolIcon = schoolRes(id);
			s.rank = i + 1;
			s.score = schoolScore.get(id);
			List<Killer.msg_user_score_stat> members = new ArrayList<Killer.msg_user_score_stat>();
			for (User x : byScore) {
				if (x.school == id) {
					members.add(stat(x, members.size() + 1));
				}
			}
			s.users = members.toArray(new Killer.msg_user_score_stat[members.size()]);
			rows.add(s);
		}
		r.schools = rows.toArray(new Killer.msg_school_rank[rows.size()]);
		u.conn.send(17002, r);
	}
}
