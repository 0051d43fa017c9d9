/*
 * Stand-in for the game server's "who is the spy" game (room type 2, numbers 18xxx; not part of the app).
 * 6 seats, at least 3 players. On start one seated player becomes the spy (career 2) and gets the second
 * word of a pair, the others (career 1) the first. Phases as the client names them (SpyConst): 1 start,
 * 2 everybody speaks, 3 vote, 4 vote over (its result shows for a phase), 5 game over. The most votes is out and its career is shown;
 * civilians win when the spy is out, the spy when only two players are left. A stand-in player votes
 * the first other living player in seat order.
 */
package standin.server;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.net.nano.Killer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SpyGame extends Room {
	/** civilian word, spy word. */
	private static final String[][] WORDS = {
			{"苹果", "梨"},
			{"牛奶", "豆浆"},
			{"饺子", "包子"},
			{"眼镜", "墨镜"},
			{"蝴蝶", "蜜蜂"},
			{"警察", "保安"},
			{"火锅", "麻辣烫"},
			{"钢琴", "吉他"},
	};

	private int round;
	private int[] career;
	private String[] words;
	private final Map<Integer, Integer> votes = new LinkedHashMap<Integer, Integer>();
	private final List<Map<Integer, Integer>> roundVotes = new ArrayList<Map<Integer, Integer>>();

	SpyGame(StandInServer server, int id, String title, int ownerUid) {
		super(server, id, 2, 18000, 5, title, ownerUid, 6);
		career = new int[seats.length];
	}

	/** 18034 has no reply registered in the client. */
	@Override
	int kickNo() {
		return 0;
	}

	@Override
	int startError() {
		return seated().size() >= 3 ? 0 : 22;
	}

	private Killer.msg_spy spy(int pos) {
		Killer.msg_spy s = new Killer.msg_spy();
		s.pos = pos;
		int uid = pos > 0 ? seats[pos] : 0;
		s.uid = uid;
		if (uid != 0) {
			User x = user(uid);
			s.nick = x.nick;
			s.headUrl = x.headUrl;
			s.sex = x.sex;
			s.isOnline = isOnline(uid);
			s.isDeadLeave = deadLeave[pos] ? 1 : 0;
			s.status = dead[pos] ? 1 : 0;
			// careers are shown once a player is out, and all at game over
			s.career = dead[pos] || status == 5 ? career[pos] : 0;
		}
		return s;
	}

	@Override
	MessageNano seatMsg(int code, int pos) {
		Killer.smsg_req_spy_pos r = new Killer.smsg_req_spy_pos();
		r.code = code;
		r.roomId = id;
		r.spy = spy(pos);
		return r;
	}

	private Killer.msg_spy_room room() {
		Killer.msg_spy_room r = new Killer.msg_spy_room();
		r.roomId = id;
		r.status = status;
		r.currentSayUid = currentSay;
		r.createUid = ownerUid;
		r.guestCount = guestCount();
		r.roomSid = roomSid();
		r.currentStatusEndTime = (int) (phaseEnd / 1000);
		r.round = round;
		r.spys = new Killer.msg_spy[seatCount()];
		for (int pos = 1; pos < seats.length; pos++) {
			r.spys[pos - 1] = spy(pos);
		}
		return r;
	}

	@Override
	void sendEntered(User u, boolean created) {
		if (created) {
			Killer.smsg_create_spy_room r = new Killer.smsg_create_spy_room();
			r.code = 0;
			r.room = room();
			u.conn.send(18000, r);
		} else {
			Killer.smsg_enter_spy_room r = new Killer.smsg_enter_spy_room();
			r.code = 0;
			r.room = room();
			u.conn.send(18001, r);
		}
	}

	@Override
	void sendPrivate(User u) {
		int pos = posOf(u.uid);
		if (!waiting() && pos > 0) {
			Killer.smsg_spy_keywords_notice k = new Killer.smsg_spy_keywords_notice();
			k.keyWords = career[pos] == 2 ? words[1] : words[0];
			send(u.uid, 18016, k);
		}
	}

	private void notice(int st, long millis) {
		cancelTimer();
		status = st;
		phaseEnd = System.currentTimeMillis() + millis;
		Killer.smsg_spy_status_notice n = new Killer.smsg_spy_status_notice();
		n.status = st;
		n.statusEndTime = (int) (phaseEnd / 1000);
		n.round = round;
		broadcast(18008, n);
	}

	@Override
	void begin() {
		List<Integer> players = seated();
		int spyUid = players.get(server.random.nextInt(players.size()));
		for (int i = 1; i < seats.length; i++) {
			dead[i] = false;
			deadLeave[i] = false;
			career[i] = seats[i] == spyUid ? 2 : 1;
		}
		words = WORDS[server.random.nextInt(WORDS.length)];
		round = 1;
		roundVotes.clear();
		StandInServer.log("spy room " + id + " starts");
		notice(1, 0);
		for (int uid : players) {
			sendPrivate(user(uid));
		}
		speaking();
	}

	private void speaking() {
		notice(2, server.settings.phaseMillis);
		speech(alive(), new Runnable() {
			@Override
			public void run() {
				vote();
			}
		});
	}

	private void vote() {
		votes.clear();
		notice(3, server.settings.phaseMillis);
		for (int uid : alive()) {
			if (isBot(uid)) {
				for (int t : alive()) {
					if (t != uid) {
						votes.put(uid, t);
						break;
					}
				}
			}
		}
		nowOrAfterPhase(votes.keySet().containsAll(alive()), new Runnable() {
			@Override
			public void run() {
				endVote();
			}
		});
	}

	private void endVote() {
		notice(4, 0);
		roundVotes.add(new LinkedHashMap<Integer, Integer>(votes));
		List<Integer> top = mostVoted(votes);
		Killer.smsg_spy_dead_notice d = new Killer.smsg_spy_dead_notice();
		if (top.size() == 1) {
			int pos = posOf(top.get(0));
			dead[pos] = true;
			d.uid = new int[] {seats[pos]};
			d.career = new int[] {career[pos]};
		}
		broadcast(18007, d);
		boolean spyAlive = false;
		for (int uid : alive()) {
			spyAlive |= career[posOf(uid)] == 2;
		}
		if (!spyAlive) {
			gameOver(1);
		} else if (alive().size() <= 2) {
			gameOver(2);
		} else {
			// the vote result shows for a phase before the next round
			after(server.settings.phaseMillis, new Runnable() {
				@Override
				public void run() {
					round++;
					speaking();
				}
			});
		}
	}

	/** winCareer 1 civilians win, 2 the spy wins. */
	private void gameOver(int winCareer) {
		currentSay = 0;
		notice(5, 0);
		Killer.smsg_result_spy_notice r = new Killer.smsg_result_spy_notice();
		r.winCareer = winCareer;
		broadcast(18010, r);
		StandInServer.log("spy room " + id + " over, winCareer " + winCareer);
		freeSeatsOfLeavers();
	}

	@Override
	int vote(User u, int target) {
		int pos = posOf(u.uid);
		if (pos == 0) {
			return 6;
		}
		if (dead[pos]) {
			return 13;
		}
		if (status != 3) {
			return 19;
		}
		int tpos = posOf(target);
		if (tpos == 0 || target == u.uid) {
			return 26;
		}
		if (dead[tpos]) {
			return 14;
		}
		int code = castVote(votes, u, target);
		if (code == 0 && votes.keySet().containsAll(alive())) {
			endVote();
		}
		return code;
	}

	@Override
	MessageNano voteRecords() {
		// the latest vote counts as the current one, so the room shows it as the last result
		return voteRecords(roundVotes.size(), roundVotes, null);
	}
}
