/*
 * Stand-in for the game server's room (not part of the app): what the three games share - members and
 * seats, owner, guests, online state, kicks, speaking turns and the phase count-down - with the message
 * numbers of each game (killer 12xxx, spy 18xxx, dixit 19xxx). KillerGame, SpyGame and DixitGame add
 * their own state and phases.
 */
package standin.server;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.net.nano.Killer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

abstract class Room {
	/** A kicked player may not sit again in this room for this long (code 31). */
	private static final long KICK_BAN_MILLIS = 60000L;

	final StandInServer server;
	final int id;
	/** Game type as the room list and msg_user.roomType give it: 1 killer, 2 spy, 3 dixit. */
	final int type;
	/** First message number of the game: 12000, 18000 or 19000. */
	final int base;
	final String title;
	final int createTime;
	int ownerUid;
	/** uid per seat 1..n, 0 = empty; index 0 unused. */
	final int[] seats;
	/** By seat: dead, and left after dying (killer and spy; nobody dies in dixit). */
	final boolean[] dead;
	final boolean[] deadLeave;
	/** Everybody in the room, seated or watching. */
	final LinkedHashSet<Integer> members = new LinkedHashSet<Integer>();
	/** askUid -> guardian uid. */
	final Map<Integer, Integer> guards = new HashMap<Integer, Integer>();
	/** Seat applications waiting for the owner. */
	final List<Integer> applies = new ArrayList<Integer>();
	private final Map<Integer, Long> kickedAt = new HashMap<Integer, Long>();
	int status;
	/** The game-over phase (12, 5 or 10): like 0, no game runs. */
	private final int overStatus;
	/** End of the current phase or speaking turn, in milliseconds. */
	long phaseEnd;
	private ScheduledFuture<?> timer;
	/** The owner's running match request (12013), until it finds players or is cancelled; null = none. */
	ScheduledFuture<?> match;
	private int timerGen;

	private List<Integer> speakers = new ArrayList<Integer>();
	private int speakIdx;
	private Runnable afterSpeech;
	int currentSay;

	Room(StandInServer server, int id, int type, int base, int overStatus, String title, int ownerUid, int seatCount) {
		this.server = server;
		this.id = id;
		this.type = type;
		this.base = base;
		this.overStatus = overStatus;
		this.title = title;
		this.ownerUid = ownerUid;
		this.createTime = StandInServer.nowSec();
		this.seats = new int[seatCount + 1];
		this.dead = new boolean[seatCount + 1];
		this.deadLeave = new boolean[seatCount + 1];
	}

	// ------------------------------------------------------------------ message numbers

	int startNo() {
		return base + 2;
	}

	int seatNo() {
		return base + 3;
	}

	int sayNo() {
		return base + 9;
	}

	int guestNo() {
		return base + 11;
	}

	int skipNo() {
		return base + 14;
	}

	int onlineNo() {
		return base + 17;
	}

	int ownerNo() {
		return base + 24;
	}

	int closeNo() {
		return base + 23;
	}

	/** Kick reply number; 0 when the client registers none. */
	int kickNo() {
		return base + 34;
	}

	int passNo() {
		return base + 35;
	}

	/** Whether a request number is served by this room. */
	boolean accepts(int cmd) {
		return cmd / 1000 == base / 1000;
	}

	// ------------------------------------------------------------------ game hooks

	/** True while no game runs (before the first start and after game over). */
	boolean waiting() {
		return status == 0 || status == overStatus;
	}

	/** 0 when the seated players can start, else the error code. */
	abstract int startError();

	abstract void begin();

	/** The seat push/reply for pos (pos 0 = just the code). */
	abstract MessageNano seatMsg(int code, int pos);

	/** Create/enter reply with the room as u sees it. */
	abstract void sendEntered(User u, boolean created);

	/** The speaker push of this game. */
	MessageNano sayMsg(int uid) {
		Killer.smsg_say_notice s = new Killer.smsg_say_notice();
		s.uid = uid;
		return s;
	}

	/** What only u may know of a running game (career, word, hand), sent again on entering. */
	void sendPrivate(User u) {
	}

	int vote(User u, int target) {
		return 19;
	}

	MessageNano voteRecords() {
		return null;
	}

	/** A dead player leaves (base + 33 to the room); his seat shows it. */
	int deadLeave(User u) {
		int pos = posOf(u.uid);
		if (pos == 0) {
			return 9;
		}
		if (!dead[pos]) {
			return 19;
		}
		deadLeave[pos] = true;
		Killer.smsg_dead_leave r = new Killer.smsg_dead_leave();
		r.code = 0;
		r.uid = u.uid;
		broadcast(base + 33, r);
		return 0;
	}

	/** When the current speaker's turn ends early (skip or force pass). */
	void skip(User u) {
		if (currentSay != 0 && (u.uid == currentSay || u.uid == guardOf(currentSay))) {
			nextSpeaker();
		}
	}

	// ------------------------------------------------------------------ helpers

	User user(int uid) {
		return server.users.get(uid);
	}

	void send(int uid, int cmd, MessageNano m) {
		User x = server.users.get(uid);
		if (x != null && x.conn != null) {
			x.conn.send(cmd, m);
		}
	}

	void broadcast(int cmd, MessageNano m) {
		for (int uid : new ArrayList<Integer>(members)) {
			send(uid, cmd, m);
		}
	}

	int posOf(int uid) {
		for (int i = 1; i < seats.length; i++) {
			if (seats[i] == uid) {
				return i;
			}
		}
		return 0;
	}

	List<Integer> seated() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 1; i < seats.length; i++) {
			if (seats[i] != 0) {
				list.add(seats[i]);
			}
		}
		return list;
	}

	/** The seated players not dead, by seat. */
	List<Integer> alive() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 1; i < seats.length; i++) {
			if (seats[i] != 0 && !dead[i]) {
				list.add(seats[i]);
			}
		}
		return list;
	}

	int seatCount() {
		return seats.length - 1;
	}

	int guestCount() {
		int n = 0;
		for (int uid : members) {
			if (posOf(uid) == 0) {
				n++;
			}
		}
		return n;
	}

	boolean isBot(int uid) {
		User x = server.users.get(uid);
		return x != null && x.bot;
	}

	/** Online as the seats show it: a bot, or a member whose socket is up. */
	int isOnline(int uid) {
		User x = server.users.get(uid);
		return x != null && (x.bot || (x.conn != null && members.contains(uid))) ? 1 : 0;
	}

	int guardOf(int uid) {
		Integer g = guards.get(uid);
		return g == null ? 0 : g;
	}

	int phaseSeconds() {
		return (int) ((server.settings.phaseMillis + 999) / 1000);
	}

	/** Seconds left in the current phase. */
	int cdLeft() {
		return (int) Math.max(0, (phaseEnd - System.currentTimeMillis() + 999) / 1000);
	}

	/** Runs r on the server loop after ms, unless another phase starts first. */
	void after(long ms, final Runnable r) {
		cancelTimer();
		final int gen = timerGen;
		phaseEnd = System.currentTimeMillis() + ms;
		timer = server.schedule(new Runnable() {
			@Override
			public void run() {
				if (gen == timerGen) {
					r.run();
				}
			}
		}, ms);
	}

	/** Runs next at once when now (everybody who acts in the phase has acted), else after a phase's count-down. */
	void nowOrAfterPhase(boolean now, Runnable next) {
		if (now) {
			next.run();
		} else {
			after(server.settings.phaseMillis, next);
		}
	}

	void cancelTimer() {
		timerGen++;
		if (timer != null) {
			timer.cancel(false);
			timer = null;
		}
	}

	// ------------------------------------------------------------------ speaking turns

	/** Gives each uid of order a turn (a push of sayMsg, one count-down each), then runs next. */
	void speech(List<Integer> order, Runnable next) {
		speakers = new ArrayList<Integer>(order);
		speakIdx = -1;
		afterSpeech = next;
		nextSpeaker();
	}

	void nextSpeaker() {
		cancelTimer();
		speakIdx++;
		if (speakIdx >= speakers.size()) {
			currentSay = 0;
			Runnable next = afterSpeech;
			afterSpeech = null;
			if (next != null) {
				next.run();
			}
			return;
		}
		currentSay = speakers.get(speakIdx);
		broadcast(sayNo(), sayMsg(currentSay));
		// the plainest action: a stand-in player passes its turn at once
		nowOrAfterPhase(isBot(currentSay), new Runnable() {
			@Override
			public void run() {
				nextSpeaker();
			}
		});
	}

	/** Owner ends beUid's speaking turn. */
	int forcePass(User u, int beUid) {
		if (u.uid != ownerUid) {
			return 6;
		}
		if (beUid == 0 || beUid != currentSay) {
			return 19;
		}
		Killer.smsg_ctrl_pass_invite r = new Killer.smsg_ctrl_pass_invite();
		r.code = 0;
		r.beUid = beUid;
		r.pos = posOf(beUid);
		broadcast(passNo(), r);
		nextSpeaker();
		return 0;
	}

	// ------------------------------------------------------------------ members and seats

	void join(User u) {
		members.add(u.uid);
		u.room = this;
		guestChanged();
		if (posOf(u.uid) > 0) {
			onlineChanged(u);
		}
	}

	void guestChanged() {
		Killer.smsg_guest_notice g = new Killer.smsg_guest_notice();
		g.guestCount = guestCount();
		broadcast(guestNo(), g);
	}

	void onlineChanged(User u) {
		if (posOf(u.uid) == 0) {
			return;
		}
		Killer.smsg_online_notice n = new Killer.smsg_online_notice();
		n.uid = u.uid;
		n.isOnline = isOnline(u.uid);
		broadcast(onlineNo(), n);
	}

	void seatAt(int pos, User x) {
		seats[pos] = x.uid;
		applies.remove((Integer) x.uid);
		broadcast(seatNo(), seatMsg(0, pos));
	}

	void unseat(int pos) {
		int uid = seats[pos];
		seats[pos] = 0;
		guards.remove(uid);
		broadcast(seatNo(), seatMsg(0, pos));
	}

	int freeSeat() {
		for (int i = 1; i < seats.length; i++) {
			if (seats[i] == 0) {
				return i;
			}
		}
		return 0;
	}

	/** Sit request; returns the error code, or 0 after the seat was pushed to the room. */
	int takeSeat(User u, int roomId) {
		if (roomId != id) {
			return 3;
		}
		if (!waiting()) {
			return 24;
		}
		if (posOf(u.uid) > 0) {
			return 8;
		}
		Long kicked = kickedAt.get(u.uid);
		if (kicked != null && System.currentTimeMillis() - kicked < KICK_BAN_MILLIS) {
			return 31;
		}
		int pos = freeSeat();
		if (pos == 0) {
			return 10;
		}
		seatAt(pos, u);
		guestChanged();
		return 0;
	}

	int leaveSeat(User u) {
		int pos = posOf(u.uid);
		if (pos == 0) {
			return 9;
		}
		if (!waiting()) {
			return 24;
		}
		unseat(pos);
		guestChanged();
		return 0;
	}

	int kick(User u, int beUid) {
		if (u.uid != ownerUid) {
			return 6;
		}
		if (!waiting()) {
			return 24;
		}
		int pos = posOf(beUid);
		if (pos == 0) {
			return 9;
		}
		if (beUid == u.uid) {
			return 26;
		}
		unseat(pos);
		kickedAt.put(beUid, System.currentTimeMillis());
		if (kickNo() != 0) {
			Killer.smsg_kick r = new Killer.smsg_kick();
			r.code = 0;
			r.beUid = beUid;
			r.pos = pos;
			broadcast(kickNo(), r);
		}
		guestChanged();
		return 0;
	}

	/**
	 * u leaves the room. While waiting the seat is freed; during a game it stays taken (shown offline)
	 * until game over. The owner's role passes to the first seated person; with none the room closes.
	 */
	void leave(User u) {
		members.remove(u.uid);
		u.room = null;
		applies.remove((Integer) u.uid);
		int pos = posOf(u.uid);
		if (pos > 0) {
			if (waiting()) {
				unseat(pos);
			} else {
				onlineChanged(u);
			}
		}
		if (u.uid == ownerUid) {
			int next = 0;
			for (int uid : seated()) {
				if (members.contains(uid) && !isBot(uid)) {
					next = uid;
					break;
				}
			}
			if (next == 0) {
				close();
				return;
			}
			ownerUid = next;
			Killer.smsg_owner_change oc = new Killer.smsg_owner_change();
			oc.uid = next;
			broadcast(ownerNo(), oc);
		}
		guestChanged();
	}

	/** Ends the room: everybody still inside gets the close push and is back in the lobby. */
	void close() {
		cancelTimer();
		broadcast(closeNo(), new Killer.smsg_close_room());
		for (int uid : new ArrayList<Integer>(members)) {
			User x = server.users.get(uid);
			if (x != null && x.room == this) {
				x.room = null;
			}
		}
		for (int uid : seated()) {
			User x = server.users.get(uid);
			if (x != null && x.bot) {
				x.room = null;
			}
		}
		members.clear();
		server.rooms.remove(this);
		StandInServer.log("room " + id + " closed");
	}

	/** At game over: seats of people who left during the game are freed. */
	void freeSeatsOfLeavers() {
		for (int i = 1; i < seats.length; i++) {
			if (seats[i] != 0 && !isBot(seats[i]) && !members.contains(seats[i])) {
				unseat(i);
			}
		}
	}

	/** uids sorted by seat. */
	List<Integer> inSeatOrder(List<Integer> uids) {
		List<Integer> list = new ArrayList<Integer>(uids);
		Collections.sort(list, new java.util.Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return posOf(a) - posOf(b);
			}
		});
		return list;
	}

	/** uids (in their order) with the stand-in players before the people. */
	List<Integer> botsFirst(List<Integer> uids) {
		List<Integer> list = new ArrayList<Integer>();
		for (int uid : uids) {
			if (isBot(uid)) {
				list.add(uid);
			}
		}
		for (int uid : uids) {
			if (!isBot(uid)) {
				list.add(uid);
			}
		}
		return list;
	}

	/**
	 * The uids with the most votes (votes: voter -> target), in seat order; empty when nobody voted.
	 */
	List<Integer> mostVoted(Map<Integer, Integer> votes) {
		Map<Integer, Integer> count = new HashMap<Integer, Integer>();
		int max = 0;
		for (int target : votes.values()) {
			Integer c = count.get(target);
			int n = (c == null ? 0 : c) + 1;
			count.put(target, n);
			max = Math.max(max, n);
		}
		List<Integer> top = new ArrayList<Integer>();
		for (Map.Entry<Integer, Integer> e : count.entrySet()) {
			if (e.getValue() == max) {
				top.add(e.getKey());
			}
		}
		return inSeatOrder(top);
	}

	/** Records u's vote for target (votes: voter -> target) and answers it (base + 4); 8 if u voted already. */
	int castVote(Map<Integer, Integer> votes, User u, int target) {
		if (votes.containsKey(u.uid)) {
			return 8;
		}
		votes.put(u.uid, target);
		Killer.smsg_vote r = new Killer.smsg_vote();
		r.code = 0;
		r.beVoteUid = target;
		u.conn.send(base + 4, r);
		return 0;
	}

	/** The vote records, latest first: per day (from 1) all votes and, where given, the PK votes (voter -> target). */
	Killer.smsg_vote_records voteRecords(int currentDay, List<Map<Integer, Integer>> votes,
			List<Map<Integer, Integer>> pkVotes) {
		Killer.smsg_vote_records r = new Killer.smsg_vote_records();
		r.currentDay = currentDay;
		r.records = new Killer.msg_vote_records[votes.size()];
		for (int i = 0; i < votes.size(); i++) {
			int d = votes.size() - 1 - i;
			Killer.msg_vote_records rec = new Killer.msg_vote_records();
			rec.day = d + 1;
			rec.allVote = voteRows(votes.get(d));
			if (pkVotes != null) {
				rec.pkVote = voteRows(pkVotes.get(d));
			}
			r.records[i] = rec;
		}
		return r;
	}

	/** target -> voters, as msg_vote rows. */
	static Killer.msg_vote[] voteRows(Map<Integer, Integer> votes) {
		Map<Integer, List<Integer>> byTarget = new java.util.LinkedHashMap<Integer, List<Integer>>();
		for (Map.Entry<Integer, Integer> e : votes.entrySet()) {
			List<Integer> voters = byTarget.get(e.getValue());
			if (voters == null) {
				voters = new ArrayList<Integer>();
				byTarget.put(e.getValue(), voters);
			}
			voters.add(e.getKey());
		}
		Killer.msg_vote[] rows = new Killer.msg_vote[byTarget.size()];
		int i = 0;
		for (Map.Entry<Integer, List<Integer>> e : byTarget.entrySet()) {
			Killer.msg_vote v = new Killer.msg_vote();
			v.uid = e.getKey();
			v.voteUid = new int[e.getValue().size()];
			for (int j = 0; j < v.voteUid.length; j++) {
				v.voteUid[j] = e.getValue().get(j);
			}
			rows[i++] = v;
		}
		return rows;
	}

	Killer.msg_common_room commonInfo() {
		Killer.msg_common_room c = new Killer.msg_common_room();
		User owner = server.users.get(ownerUid);
		c.roomId = id;
		c.nick = owner != null ? owner.nick : "";
		c.headUrl = owner != null ? owner.headUrl : "";
		c.guestCount = guestCount();
		c.state = waiting() ? 0 : 1;
		c.totalNum = seatCount();
		c.playNum = seated().size();
		c.createTime = createTime;
		c.createUid = ownerUid;
		c.roomType = type;
		return c;
	}

	String token(String channel, User u) {
		return StandInServer.base64(channel + ":" + id + ":" + u.uid + ":" + StandInServer.nowSec());
	}

	/** Voice channel sid of the room; killer rooms add +1 police and +2 killers. */
	int roomSid() {
		return 500000 + id * 3;
	}
}
