/*
 * Stand-in for the game server's killer game (room type 1, numbers 12xxx; not part of the app).
 * 8/12/16 seats (roomNum 1/2/3) with 2/3/4 killers and as many police, the rest civilians.
 * Phases as the client names them (KillerGameRoomConst.getPhaseStr): 1 start, 2 night (killers kill,
 * police check), 3 night over, 4 last words, 5 everybody speaks, 6 vote, 7 vote over, 8 PK speech,
 * 9 PK vote, 10 PK vote over, 11 voted-out speaks, 12 game over, 14 suicide last words. Each phase ends
 * after its count-down or once every player who acts in it has acted; the most votes is out; the game
 * ends when all killers, or all police or all civilians, are dead.
 */
package standin.server;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.net.nano.Killer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class KillerGame extends Room {
	private static final int WIN_SCORE = 10;

	final int roomNum;
	final int roomVote;
	/** By seat: 1 civilian, 2 killer, 3 police. */
	private int[] career;
	private int day;
	private final Map<Integer, Integer> kills = new LinkedHashMap<Integer, Integer>();
	private final Map<Integer, Integer> checks = new LinkedHashMap<Integer, Integer>();
	private final Map<Integer, Integer> votes = new LinkedHashMap<Integer, Integer>();
	private List<Integer> pk = new ArrayList<Integer>();
	/** Per day: all votes and PK votes (voter -> target). */
	private final List<Map<Integer, Integer>> dayVotes = new ArrayList<Map<Integer, Integer>>();
	private final List<Map<Integer, Integer>> dayPkVotes = new ArrayList<Map<Integer, Integer>>();
	/** Per day: police check results {type (2 killer found / 3 not a killer), beuid}. */
	private final List<int[]> checkHistory = new ArrayList<int[]>();
	private final List<Integer> checkDays = new ArrayList<Integer>();

	KillerGame(StandInServer server, int id, String title, int ownerUid, int roomNum, int roomVote) {
		super(server, id, 1, 12000, 12, title, ownerUid, roomNum == 2 ? 12 : roomNum == 3 ? 16 : 8);
		this.roomNum = roomNum;
		this.roomVote = roomVote;
		career = new int[seats.length];
	}

	@Override
	int startError() {
		return freeSeat() == 0 ? 0 : 22;
	}

	private int killerCount() {
		return roomNum + 1;
	}

	private int careerOf(int uid) {
		int pos = posOf(uid);
		return pos == 0 ? 0 : career[pos];
	}

	private boolean alive(int uid) {
		int pos = posOf(uid);
		return pos > 0 && !dead[pos];
	}

	private int deadCount() {
		int n = 0;
		for (int i = 1; i < seats.length; i++) {
			if (seats[i] != 0 && dead[i]) {
				n++;
			}
		}
		return n;
	}

	/** Last words only for the first 2/3/4 dead, as the client's KillerGameRoomConst counts them. */
	private boolean lastWordAllowed() {
		return deadCount() <= killerCount();
	}

	// ------------------------------------------------------------------ messages

	private Killer.msg_killer killer(int pos) {
		Killer.msg_killer k = new Killer.msg_killer();
		k.pos = pos;
		int uid = pos > 0 ? seats[pos] : 0;
		k.uid = uid;
		if (uid != 0) {
			User x = user(uid);
			k.nick = x.nick;
			k.headUrl = x.headUrl;
			k.sex = x.sex;
			k.helpUid = guardOf(uid);
			k.isOnline = isOnline(uid);
			k.isDeadLeave = deadLeave[pos] ? 1 : 0;
			k.status = dead[pos] ? 1 : 0;
		}
		return k;
	}

	@Override
	MessageNano seatMsg(int code, int pos) {
		Killer.smsg_req_pos r = new Killer.smsg_req_pos();
		r.code = code;
		r.roomId = id;
		r.killer = killer(pos);
		return r;
	}

	@Override
	MessageNano sayMsg(int uid) {
		Killer.smsg_say_notice s = new Killer.smsg_say_notice();
		s.uid = uid;
		s.helpUid = guardOf(uid);
		return s;
	}

	private Killer.msg_room room(User viewer) {
		Killer.msg_room r = new Killer.msg_room();
		r.roomId = id;
		r.status = status;
		r.currentSayUid = currentSay;
		r.currentHelpUid = guardOf(currentSay);
		r.guestCount = guestCount();
		r.createUid = ownerUid;
		r.roomSid = roomSid();
		r.policeSid = roomSid() + 1;
		r.killerSid = roomSid() + 2;
		r.roomNum = roomNum;
		r.currentCd = cdLeft();
		r.day = day;
		r.killers = new Killer.msg_killer[seatCount()];
		for (int pos = 1; pos < seats.length; pos++) {
			r.killers[pos - 1] = killer(pos);
		}
		List<Killer.msg_history> history = new ArrayList<Killer.msg_history>();
		if (!waiting() && careerOf(viewer.uid) == 3) {
			for (int d = 1; d <= day; d++) {
				List<Killer.msg_history_detail> list = new ArrayList<Killer.msg_history_detail>();
				for (int i = 0; i < checkHistory.size(); i++) {
					if (checkDays.get(i) == d) {
						Killer.msg_history_detail h = new Killer.msg_history_detail();
						h.type = checkHistory.get(i)[0];
						h.beuid = checkHistory.get(i)[1];
						list.add(h);
					}
				}
				Killer.msg_history h = new Killer.msg_history();
				h.list = list.toArray(new Killer.msg_history_detail[list.size()]);
				history.add(h);
			}
		}
		r.history = history.toArray(new Killer.msg_history[history.size()]);
		return r;
	}

	@Override
	void sendEntered(User u, boolean created) {
		if (created) {
			Killer.smsg_create_room r = new Killer.smsg_create_room();
			r.code = 0;
			r.room = room(u);
			u.conn.send(12000, r);
		} else {
			Killer.smsg_enter_room r = new Killer.smsg_enter_room();
			r.code = 0;
			r.room = room(u);
			u.conn.send(12001, r);
		}
	}

	@Override
	void sendPrivate(User u) {
		if (!waiting() && posOf(u.uid) > 0) {
			sendCareers(u.uid);
		}
	}

	/** 12016: each player its own career; killers also see the killers, police the police. */
	private void sendCareers(int uid) {
		int mine = careerOf(uid);
		List<Killer.msg_career> list = new ArrayList<Killer.msg_career>();
		for (int pos = 1; pos < seats.length; pos++) {
			if (seats[pos] == uid || (mine != 1 && career[pos] == mine)) {
				Killer.msg_career c = new Killer.msg_career();
				c.uid = seats[pos];
				c.career = career[pos];
				list.add(c);
			}
		}
		Killer.smsg_career_notice n = new Killer.smsg_career_notice();
		n.careers = list.toArray(new Killer.msg_career[list.size()]);
		send(uid, 12016, n);
	}

	private void notice(int st, int cd) {
		cancelTimer();
		status = st;
		phaseEnd = System.currentTimeMillis() + cd * 1000L;
		Killer.smsg_status_notice n = new Killer.smsg_status_notice();
		n.status = st;
		n.cd = cd;
		n.day = day;
		broadcast(12008, n);
	}

	private void deadNotice(List<Integer> uids) {
		Killer.smsg_dead_notice n = new Killer.smsg_dead_notice();
		n.uid = new int[uids.size()];
		for (int i = 0; i < n.uid.length; i++) {
			n.uid[i] = uids.get(i);
		}
		broadcast(12007, n);
	}

	// ------------------------------------------------------------------ phases

	@Override
	void begin() {
		for (int i = 1; i < seats.length; i++) {
			dead[i] = false;
			deadLeave[i] = false;
			career[i] = 1;
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 1; i < seats.length; i++) {
			order.add(i);
		}
		Collections.shuffle(order, server.random);
		for (int i = 0; i < killerCount() * 2; i++) {
			career[order.get(i)] = i < killerCount() ? 2 : 3;
		}
		day = 1;
		dayVotes.clear();
		dayPkVotes.clear();
		checkHistory.clear();
		checkDays.clear();
		applies.clear();
		StandInServer.log("killer room " + id + " starts");
		notice(1, 0);
		for (int uid : seated()) {
			sendCareers(uid);
		}
		night();
	}

	private void night() {
		kills.clear();
		checks.clear();
		notice(2, phaseSeconds());
		for (int uid : alive()) {
			if (isBot(uid)) {
				int target = botNightTarget(uid);
				if (target != 0) {
					(careerOf(uid) == 2 ? kills : checks).put(uid, target);
				}
			}
		}
		nowOrAfterPhase(nightDone(), new Runnable() {
			@Override
			public void run() {
				endNight();
			}
		});
	}

	private boolean nightDone() {
		for (int uid : alive()) {
			int c = careerOf(uid);
			if ((c == 2 && !kills.containsKey(uid)) || (c == 3 && !checks.containsKey(uid))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Killers: the first alive non-killer; police: the first alive non-police not checked yet. Stand-in
	 * players look at stand-in players first (by seat), then at people, so a person lasts to play.
	 */
	private int botNightTarget(int uid) {
		int c = careerOf(uid);
		if (c == 2) {
			for (int t : botsFirst(alive())) {
				if (careerOf(t) != 2) {
					return t;
				}
			}
		} else if (c == 3) {
			int fallback = 0;
			for (int t : botsFirst(alive())) {
				if (careerOf(t) != 3) {
					boolean checked = false;
					for (int[] h : checkHistory) {
						checked |= h[1] == t;
					}
					if (!checked) {
						return t;
					}
					if (fallback == 0) {
						fallback = t;
					}
				}
			}
			return fallback;
		}
		return 0;
	}

	private void endNight() {
		List<Integer> killTop = mostVoted(kills);
		List<Integer> checkTop = mostVoted(checks);
		int killed = killTop.isEmpty() ? 0 : killTop.get(0);
		int checked = checkTop.isEmpty() ? 0 : checkTop.get(0);
		notice(3, 0);
		if (killed != 0) {
			dead[posOf(killed)] = true;
			deadNotice(Collections.singletonList(killed));
		} else {
			deadNotice(Collections.<Integer>emptyList());
		}
		Killer.smsg_valid_notice v = new Killer.smsg_valid_notice();
		v.uid = checked;
		v.isKiller = checked != 0 && careerOf(checked) == 2 ? 1 : 0;
		if (checked != 0) {
			checkHistory.add(new int[] {v.isKiller != 0 ? 2 : 3, checked});
			checkDays.add(day);
		}
		for (int pos = 1; pos < seats.length; pos++) {
			if (career[pos] == 3) {
				send(seats[pos], 12006, v);
			}
		}
		if (over()) {
			return;
		}
		if (killed != 0 && lastWordAllowed()) {
			lastWords(4, killed, new Runnable() {
				@Override
				public void run() {
					daySpeech();
				}
			});
		} else {
			daySpeech();
		}
	}

	private void lastWords(int st, int uid, Runnable next) {
		notice(st, phaseSeconds());
		speech(Collections.singletonList(uid), next);
	}

	private void daySpeech() {
		notice(5, phaseSeconds());
		speech(alive(), new Runnable() {
			@Override
			public void run() {
				vote();
			}
		});
	}

	private void vote() {
		votes.clear();
		notice(6, phaseSeconds());
		for (int uid : alive()) {
			if (isBot(uid)) {
				votes.put(uid, botVoteTarget(uid, alive()));
			}
		}
		nowOrAfterPhase(votes.keySet().containsAll(alive()), new Runnable() {
			@Override
			public void run() {
				endVote();
			}
		});
	}

	/** The first candidate other than itself (stand-in players first); a killer passes over killers when it can. */
	private int botVoteTarget(int uid, List<Integer> candidates) {
		int fallback = 0;
		for (int t : botsFirst(candidates)) {
			if (t != uid) {
				if (careerOf(uid) != 2 || careerOf(t) != 2) {
					return t;
				}
				if (fallback == 0) {
					fallback = t;
				}
			}
		}
		return fallback;
	}

	private void endVote() {
		notice(7, 0);
		dayVotes.add(new LinkedHashMap<Integer, Integer>(votes));
		dayPkVotes.add(new LinkedHashMap<Integer, Integer>());
		List<Integer> top = mostVoted(votes);
		if (top.isEmpty()) {
			deadNotice(top);
			nextNight();
		} else if (top.size() == 1) {
			out(top.get(0));
		} else {
			pk = top;
			deadNotice(pk);
			notice(8, phaseSeconds());
			speech(pk, new Runnable() {
				@Override
				public void run() {
					pkVote();
				}
			});
		}
	}

	private List<Integer> pkVoters() {
		List<Integer> voters = alive();
		voters.removeAll(pk);
		return voters.isEmpty() ? alive() : voters;
	}

	private void pkVote() {
		votes.clear();
		notice(9, phaseSeconds());
		for (int uid : pkVoters()) {
			if (isBot(uid)) {
				int t = botVoteTarget(uid, pk);
				if (t != 0) {
					votes.put(uid, t);
				}
			}
		}
		nowOrAfterPhase(votes.keySet().containsAll(pkVoters()), new Runnable() {
			@Override
			public void run() {
				endPkVote();
			}
		});
	}

	private void endPkVote() {
		notice(10, 0);
		dayPkVotes.set(dayPkVotes.size() - 1, new LinkedHashMap<Integer, Integer>(votes));
		List<Integer> top = mostVoted(votes);
		pk = new ArrayList<Integer>();
		if (top.size() == 1) {
			out(top.get(0));
		} else {
			deadNotice(Collections.<Integer>emptyList());
			nextNight();
		}
	}

	/** A vote put uid out: dead notice, game-over check, last words (11), next night. */
	private void out(int uid) {
		dead[posOf(uid)] = true;
		deadNotice(Collections.singletonList(uid));
		if (over()) {
			return;
		}
		if (lastWordAllowed()) {
			lastWords(11, uid, new Runnable() {
				@Override
				public void run() {
					nextNight();
				}
			});
		} else {
			nextNight();
		}
	}

	private void nextNight() {
		day++;
		night();
	}

	private boolean over() {
		int killers = 0;
		int police = 0;
		int civilians = 0;
		for (int uid : alive()) {
			int c = careerOf(uid);
			if (c == 2) {
				killers++;
			} else if (c == 3) {
				police++;
			} else {
				civilians++;
			}
		}
		if (killers == 0) {
			gameOver(3);
			return true;
		}
		if (police == 0 || civilians == 0) {
			gameOver(2);
			return true;
		}
		return false;
	}

	/** winCareer 2 killers win, 3 police and civilians win. */
	private void gameOver(int winCareer) {
		currentSay = 0;
		notice(12, 0);
		Killer.smsg_result_notice r = new Killer.smsg_result_notice();
		r.winCareer = winCareer;
		r.time = StandInServer.nowSec();
		List<Killer.msg_killer_result> rows = new ArrayList<Killer.msg_killer_result>();
		for (int pos = 1; pos < seats.length; pos++) {
			if (seats[pos] == 0) {
				continue;
			}
			int c = career[pos];
			boolean won = winCareer == 2 ? c == 2 : c != 2;
			Killer.msg_killer_result k = new Killer.msg_killer_result();
			k.uid = seats[pos];
			k.pos = pos;
			k.career = c;
			k.score = won ? WIN_SCORE : 0;
			rows.add(k);
			User x = user(seats[pos]);
			if (c == 2) {
				x.killerTotalTimes++;
				x.killerWinTimes += won ? 1 : 0;
				x.killerScore += k.score;
			} else if (c == 3) {
				x.policeTotalTimes++;
				x.policeWinTimes += won ? 1 : 0;
				x.policeScore += k.score;
			} else {
				x.commonTotalTimes++;
				x.commonWinTimes += won ? 1 : 0;
				x.commonScore += k.score;
			}
		}
		r.killerResults = rows.toArray(new Killer.msg_killer_result[rows.size()]);
		broadcast(12010, r);
		StandInServer.log("killer room " + id + " over, winCareer " + winCareer);
		freeSeatsOfLeavers();
	}

	// ------------------------------------------------------------------ requests

	@Override
	int vote(User u, int target) {
		int pos = posOf(u.uid);
		if (pos == 0) {
			return 6;
		}
		if (dead[pos]) {
			return 13;
		}
		int tpos = posOf(target);
		if (tpos == 0) {
			return 26;
		}
		if (dead[tpos]) {
			return 14;
		}
		int code;
		switch (status) {
		case 2:
			if (career[pos] == 2) {
				if (career[tpos] == 2) {
					return 15;
				}
			} else if (career[pos] == 3) {
				if (career[tpos] == 3) {
					return 12;
				}
			} else {
				return 6;
			}
			code = castVote(career[pos] == 2 ? kills : checks, u, target);
			if (code == 0 && nightDone()) {
				endNight();
			}
			return code;
		case 6:
			if (target == u.uid) {
				return 26;
			}
			code = castVote(votes, u, target);
			if (code == 0 && votes.keySet().containsAll(alive())) {
				endVote();
			}
			return code;
		case 9:
			if (!pkVoters().contains(u.uid)) {
				return 6;
			}
			if (!pk.contains(target) || target == u.uid) {
				return 26;
			}
			code = castVote(votes, u, target);
			if (code == 0 && votes.keySet().containsAll(pkVoters())) {
				endPkVote();
			}
			return code;
		default:
			return 19;
		}
	}

	@Override
	MessageNano voteRecords() {
		return voteRecords(day, dayVotes, dayPkVotes);
	}

	/** 12037: in the day phases an alive player may kill himself: 14, dead notice, last words, night. */
	int killSelf(User u) {
		if (!alive(u.uid)) {
			return 13;
		}
		if (status < 4 || status > 11 || status == 7 || status == 10) {
			return 19;
		}
		Killer.smsg_kill_self r = new Killer.smsg_kill_self();
		r.code = 0;
		r.uid = u.uid;
		broadcast(12037, r);
		pk = new ArrayList<Integer>();
		currentSay = 0;
		notice(14, phaseSeconds());
		dead[posOf(u.uid)] = true;
		deadNotice(Collections.singletonList(u.uid));
		if (over()) {
			return 0;
		}
		List<Integer> words = lastWordAllowed() ? Collections.singletonList(u.uid) : Collections.<Integer>emptyList();
		speech(words, new Runnable() {
			@Override
			public void run() {
				nextNight();
			}
		});
		return 0;
	}
}
