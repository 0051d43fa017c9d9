/*
 * Stand-in for the game server's dixit game (room type 3, numbers 19xxx plus the spy numbers the dixit
 * room sends: 18014 skip, 18033 dead leave, 18004/18005 votes, 18035 force pass; not part of the app).
 * 6 seats, at least 2 players. Picture cards have ids 10001.. (the client shows id - 10000 + ".jpg"),
 * chance cards ids 1..21. Phases as the client names them (DixitDataMgr.getPhaseStr): 1 start, 2 each
 * player picks up to 5 chance cards (19101), then per round: 3 narrator may draw a system chance card
 * (19102), 4 guessers may play a chance card (19103), 5 deal up to 6 pictures, 6 narrator plays a
 * picture (19104), 7 guessers play a decoy (19104), 8 guess (19105), 9 discussion (owner skips with
 * 18014); every player narrates once, then 10 game over. Scoring: narrator and right guessers 3 unless
 * all or none guessed right (then 2 for each guesser), plus 1 per vote on a player's decoy.
 */
package standin.server;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.net.nano.Killer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DixitGame extends Room {
	private static final int PICTURES = 84;
	private static final int HAND = 6;
	private static final int CHANCE_CARDS = 21;
	private static final int CHANCE_PICKS = 5;

	private static final class DeskCard {
		final int cardId;
		final int uid;
		int pos;
		final List<Integer> choosers = new ArrayList<Integer>();

		DeskCard(int cardId, int uid, int pos) {
			this.cardId = cardId;
			this.uid = uid;
			this.pos = pos;
		}
	}

	private static final class OpCard {
		final int cardId;
		final int ownId;
		int leftTurn;
		final int[] targetId;

		OpCard(int cardId, int ownId, int[] targetId) {
			this.cardId = cardId;
			this.ownId = ownId;
			this.leftTurn = 1;
			this.targetId = targetId == null ? new int[0] : targetId;
		}
	}

	private int round;
	private int startTime;
	private int narrator;
	private int drawnCard;
	private List<Integer> players = new ArrayList<Integer>();
	private final Map<Integer, List<Integer>> opHand = new HashMap<Integer, List<Integer>>();
	private final Map<Integer, List<Integer>> picHand = new HashMap<Integer, List<Integer>>();
	private final Map<Integer, Integer> points = new HashMap<Integer, Integer>();
	private final LinkedList<Integer> deck = new LinkedList<Integer>();
	private final List<DeskCard> desk = new ArrayList<DeskCard>();
	private final List<OpCard> opDesk = new ArrayList<OpCard>();
	private final Set<Integer> acted = new HashSet<Integer>();

	DixitGame(StandInServer server, int id, String title, int ownerUid) {
		super(server, id, 3, 19000, 10, title, ownerUid, 6);
	}

	@Override
	boolean accepts(int cmd) {
		return super.accepts(cmd) || cmd == 18014 || cmd == 18033 || cmd == 18004 || cmd == 18005 || cmd == 18035;
	}

	@Override
	int skipNo() {
		return 18014;
	}

	@Override
	int passNo() {
		return 18035;
	}

	@Override
	int startError() {
		return seated().size() >= 2 ? 0 : 22;
	}

	private List<Integer> guessers() {
		List<Integer> list = new ArrayList<Integer>(players);
		list.remove((Integer) narrator);
		return list;
	}

	private List<Integer> hand(Map<Integer, List<Integer>> hands, int uid) {
		List<Integer> h = hands.get(uid);
		if (h == null) {
			h = new ArrayList<Integer>();
			hands.put(uid, h);
		}
		return h;
	}

	private int point(int uid) {
		Integer p = points.get(uid);
		return p == null ? 0 : p;
	}

	// ------------------------------------------------------------------ messages

	private Killer.msg_user_room userRoom(int uid) {
		Killer.msg_user_room r = new Killer.msg_user_room();
		r.uid = uid;
		if (uid != 0) {
			User x = user(uid);
			r.nick = x.nick;
			r.headUrl = x.headUrl;
			r.sex = x.sex;
		}
		return r;
	}

	@Override
	MessageNano seatMsg(int code, int pos) {
		Killer.smsg_req_common_pos r = new Killer.smsg_req_common_pos();
		r.code = code;
		r.roomId = id;
		r.pos = pos;
		r.user = userRoom(pos > 0 ? seats[pos] : 0);
		return r;
	}

	private Killer.msg_op_card[] opCards() {
		Killer.msg_op_card[] out = new Killer.msg_op_card[opDesk.size()];
		for (int i = 0; i < out.length; i++) {
			OpCard o = opDesk.get(i);
			Killer.msg_op_card m = new Killer.msg_op_card();
			m.cardId = o.cardId;
			m.ownId = o.ownId;
			m.leftTurn = o.leftTurn;
			m.targetId = o.targetId;
			out[i] = m;
		}
		return out;
	}

	private Killer.msg_card[] deskCards() {
		Killer.msg_card[] out = new Killer.msg_card[desk.size()];
		for (int i = 0; i < out.length; i++) {
			DeskCard d = desk.get(i);
			Killer.msg_card m = new Killer.msg_card();
			m.cardId = d.cardId;
			m.pos = d.pos;
			m.uid = d.uid;
			m.chooseUidList = new int[d.choosers.size()];
			for (int j = 0; j < m.chooseUidList.length; j++) {
				m.chooseUidList[j] = d.choosers.get(j);
			}
			out[i] = m;
		}
		return out;
	}

	private Killer.msg_dixit_room room() {
		Killer.msg_dixit_room r = new Killer.msg_dixit_room();
		r.roomId = id;
		r.roomSid = roomSid();
		r.startTime = startTime;
		r.status = status;
		r.currentSayUid = narrator;
		r.currentStatusEndTime = (int) (phaseEnd / 1000);
		r.round = round;
		r.commonInfo = commonInfo();
		List<Killer.msg_dixit_user> users = new ArrayList<Killer.msg_dixit_user>();
		for (int pos = 1; pos < seats.length; pos++) {
			if (seats[pos] != 0) {
				Killer.msg_dixit_user d = new Killer.msg_dixit_user();
				d.uid = seats[pos];
				d.pos = pos;
				d.isOnline = isOnline(seats[pos]);
				d.point = point(seats[pos]);
				d.commonInfo = userRoom(seats[pos]);
				users.add(d);
			}
		}
		r.userList = users.toArray(new Killer.msg_dixit_user[users.size()]);
		r.currentOpCardList = opCards();
		r.cardList = deskCards();
		return r;
	}

	@Override
	void sendEntered(User u, boolean created) {
		if (created) {
			Killer.smsg_create_common_room r = new Killer.smsg_create_common_room();
			r.code = 0;
			r.roomType = type;
			u.conn.send(19000, r);
		} else {
			Killer.smsg_enter_common_room r = new Killer.smsg_enter_common_room();
			r.code = 0;
			u.conn.send(19001, r);
		}
		Killer.smsg_dixit_room_info info = new Killer.smsg_dixit_room_info();
		info.event = created ? 19000 : 19001;
		info.roomInfo = room();
		u.conn.send(19100, info);
	}

	@Override
	void sendPrivate(User u) {
		if (!waiting() && players.contains(u.uid)) {
			sendHand(u.uid);
		}
	}

	/** 19116: the player's chance cards and pictures. */
	private void sendHand(int uid) {
		List<Integer> cards = new ArrayList<Integer>(hand(opHand, uid));
		cards.addAll(hand(picHand, uid));
		Killer.smsg_personal_notice n = new Killer.smsg_personal_notice();
		n.uid = uid;
		n.roomId = id;
		n.cardList = new int[cards.size()];
		for (int i = 0; i < cards.size(); i++) {
			n.cardList[i] = cards.get(i);
		}
		send(uid, 19116, n);
	}

	private void sendDesk() {
		Killer.smsg_desk_card_notice n = new Killer.smsg_desk_card_notice();
		n.currentOpCardList = opCards();
		n.cardList = deskCards();
		broadcast(19117, n);
	}

	private void notice(int st, long millis) {
		cancelTimer();
		status = st;
		phaseEnd = System.currentTimeMillis() + millis;
		Killer.smsg_dixit_status_notice n = new Killer.smsg_dixit_status_notice();
		n.status = st;
		n.statusEndTime = (int) (phaseEnd / 1000);
		n.round = round;
		n.sayUid = narrator;
		broadcast(19118, n);
	}

	// ------------------------------------------------------------------ phases

	@Override
	void begin() {
		players = seated();
		points.clear();
		opHand.clear();
		picHand.clear();
		desk.clear();
		opDesk.clear();
		deck.clear();
		for (int i = 1; i <= PICTURES; i++) {
			deck.add(10000 + i);
		}
		Collections.shuffle(deck, server.random);
		round = 0;
		narrator = 0;
		startTime = StandInServer.nowSec();
		StandInServer.log("dixit room " + id + " starts");
		notice(1, 0);
		chooseChanceCards();
	}

	private void chooseChanceCards() {
		acted.clear();
		notice(2, server.settings.phaseMillis);
		for (int uid : players) {
			if (isBot(uid)) {
				for (int c = 1; c <= CHANCE_PICKS; c++) {
					hand(opHand, uid).add(c);
				}
				acted.add(uid);
			}
		}
		nowOrAfterPhase(acted.containsAll(players), new Runnable() {
			@Override
			public void run() {
				nextRound();
			}
		});
	}

	private void nextRound() {
		int need = 0;
		for (int uid : players) {
			need += Math.max(HAND - hand(picHand, uid).size(), 0);
		}
		if (round >= players.size() || deck.size() < need) {
			gameOver();
			return;
		}
		round++;
		narrator = players.get((round - 1) % players.size());
		desk.clear();
		drawnCard = 0;
		for (Iterator<OpCard> it = opDesk.iterator(); it.hasNext();) {
			OpCard o = it.next();
			if (--o.leftTurn <= 0) {
				it.remove();
			}
		}
		acted.clear();
		notice(3, server.settings.phaseMillis);
		sendDesk();
		// the plainest action: no system chance card
		nowOrAfterPhase(isBot(narrator), new Runnable() {
			@Override
			public void run() {
				guessersChance();
			}
		});
	}

	private void guessersChance() {
		acted.clear();
		notice(4, server.settings.phaseMillis);
		for (int uid : guessers()) {
			if (isBot(uid)) {
				acted.add(uid);
			}
		}
		nowOrAfterPhase(acted.containsAll(guessers()), new Runnable() {
			@Override
			public void run() {
				deal();
			}
		});
	}

	private void deal() {
		notice(5, 0);
		for (int uid : players) {
			List<Integer> h = hand(picHand, uid);
			while (h.size() < HAND && !deck.isEmpty()) {
				h.add(deck.removeFirst());
			}
			sendHand(uid);
		}
		notice(6, server.settings.phaseMillis);
		broadcast(sayNo(), sayMsg(narrator));
		nowOrAfterPhase(isBot(narrator), new Runnable() {
			@Override
			public void run() {
				playFirst(narrator);
				decoys();
			}
		});
	}

	private void play(int uid, int cardId) {
		hand(picHand, uid).remove((Integer) cardId);
		desk.add(new DeskCard(cardId, uid, desk.size() + 1));
		sendHand(uid);
	}

	private void playFirst(int uid) {
		List<Integer> h = hand(picHand, uid);
		if (!h.isEmpty()) {
			play(uid, h.get(0));
		}
	}

	private void decoys() {
		acted.clear();
		notice(7, server.settings.phaseMillis);
		for (int uid : guessers()) {
			if (isBot(uid)) {
				playFirst(uid);
				acted.add(uid);
			}
		}
		sendDesk();
		nowOrAfterPhase(acted.containsAll(guessers()), new Runnable() {
			@Override
			public void run() {
				for (int uid : guessers()) {
					if (!acted.contains(uid)) {
						playFirst(uid);
					}
				}
				guess();
			}
		});
	}

	private void guess() {
		Collections.shuffle(desk, server.random);
		for (int i = 0; i < desk.size(); i++) {
			desk.get(i).pos = i + 1;
		}
		acted.clear();
		notice(8, server.settings.phaseMillis);
		for (int uid : guessers()) {
			if (isBot(uid)) {
				for (DeskCard d : desk) {
					if (d.uid != uid) {
						d.choosers.add(uid);
						break;
					}
				}
				acted.add(uid);
			}
		}
		sendDesk();
		nowOrAfterPhase(acted.containsAll(guessers()), new Runnable() {
			@Override
			public void run() {
				score();
			}
		});
	}

	private void score() {
		DeskCard told = null;
		for (DeskCard d : desk) {
			if (d.uid == narrator) {
				told = d;
			}
		}
		Map<Integer, Integer> add = new HashMap<Integer, Integer>();
		for (int uid : players) {
			add.put(uid, 0);
		}
		int right = told == null ? 0 : told.choosers.size();
		if (right == 0 || right == guessers().size()) {
			for (int uid : guessers()) {
				add.put(uid, 2);
			}
		} else {
			add.put(narrator, 3);
			for (int uid : told.choosers) {
				add.put(uid, 3);
			}
		}
		for (DeskCard d : desk) {
			if (d != told && add.containsKey(d.uid)) {
				add.put(d.uid, add.get(d.uid) + d.choosers.size());
			}
		}
		Killer.smsg_dixit_round_result_notice r = new Killer.smsg_dixit_round_result_notice();
		r.round = round;
		r.cardId = told == null ? 0 : told.cardId;
		r.list = new Killer.msg_add_point[players.size()];
		for (int i = 0; i < players.size(); i++) {
			int uid = players.get(i);
			points.put(uid, point(uid) + add.get(uid));
			Killer.msg_add_point p = new Killer.msg_add_point();
			p.userId = uid;
			p.addPoint = add.get(uid);
			r.list[i] = p;
		}
		broadcast(19121, r);
		notice(9, server.settings.phaseMillis);
		sendDesk();
		after(server.settings.phaseMillis, new Runnable() {
			@Override
			public void run() {
				nextRound();
			}
		});
	}

	private void gameOver() {
		notice(10, 0);
		broadcast(19120, new Killer.smsg_result_dixit_notice());
		StandInServer.log("dixit room " + id + " over");
		freeSeatsOfLeavers();
	}

	// ------------------------------------------------------------------ requests

	/** Nobody dies in dixit: 18033 is refused. */
	@Override
	int deadLeave(User u) {
		return 19;
	}

	/** 18014 from the dixit room: the owner ends the discussion. */
	@Override
	void skip(User u) {
		if (status == 9 && u.uid == ownerUid) {
			nextRound();
		}
	}

	/** 19101: up to 5 distinct chance cards 1..21. */
	void chooseChanceCards(User u, int[] cardList) {
		if (status != 2 || !players.contains(u.uid) || acted.contains(u.uid)) {
			return;
		}
		List<Integer> h = hand(opHand, u.uid);
		for (int c : cardList) {
			if (c >= 1 && c <= CHANCE_CARDS && !h.contains(c) && h.size() < CHANCE_PICKS) {
				h.add(c);
			}
		}
		acted.add(u.uid);
		sendHand(u.uid);
		if (acted.containsAll(players)) {
			nextRound();
		}
	}

	/** 19102: option 1 draws a system chance card for the narrator (answered with its id), 2 draws none. */
	void describerOption(User u, int option) {
		if (status != 3 || u.uid != narrator) {
			return;
		}
		if (option == 1) {
			drawnCard = 1 + server.random.nextInt(CHANCE_CARDS);
			Killer.smsg_describer_option r = new Killer.smsg_describer_option();
			r.cardId = drawnCard;
			u.conn.send(19102, r);
		}
		guessersChance();
	}

	/**
	 * 19103: type 2 the narrator's drawn card (any time in that round: the client sends it on the 19102
	 * answer), type 1 a guesser's own chance card in phase 4; both go on the desk.
	 */
	void useOpCard(User u, int cardId, int useType, int[] targetId) {
		if (useType == 2 && u.uid == narrator && drawnCard != 0 && cardId == drawnCard) {
			drawnCard = 0;
			opDesk.add(new OpCard(cardId, u.uid, targetId));
			sendDesk();
		} else if (useType == 1 && status == 4 && guessers().contains(u.uid) && !acted.contains(u.uid)
				&& hand(opHand, u.uid).remove((Integer) cardId)) {
			opDesk.add(new OpCard(cardId, u.uid, targetId));
			acted.add(u.uid);
			sendHand(u.uid);
			sendDesk();
			if (acted.containsAll(guessers())) {
				deal();
			}
		}
	}

	/** 19104: the narrator's picture in 6, a guesser's decoy in 7. */
	void discard(User u, int cardId) {
		if (!hand(picHand, u.uid).contains(cardId)) {
			return;
		}
		if (status == 6 && u.uid == narrator) {
			play(u.uid, cardId);
			decoys();
		} else if (status == 7 && guessers().contains(u.uid) && !acted.contains(u.uid)) {
			play(u.uid, cardId);
			acted.add(u.uid);
			sendDesk();
			if (acted.containsAll(guessers())) {
				guess();
			}
		}
	}

	/** 19105: a guesser picks a desk card that is not his own. */
	void guessCard(User u, int cardId) {
		if (status != 8 || !guessers().contains(u.uid) || acted.contains(u.uid)) {
			return;
		}
		for (DeskCard d : desk) {
			if (d.cardId == cardId && d.uid != u.uid) {
				d.choosers.add(u.uid);
				acted.add(u.uid);
				sendDesk();
				if (acted.containsAll(guessers())) {
					score();
				}
				return;
			}
		}
	}
}
