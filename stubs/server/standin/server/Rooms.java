/*
 * Stand-in for the game server's lobby and room services (not part of the app): room list 12025, create
 * and enter for the three games (12000/12001, 18000/18001, 19000/19001 + 19100), room token 10004,
 * seats, start, matching 12013/12031 (push 12026), leave, kick, force pass, dead leave, votes and records,
 * suicide, invites 12018/12019,
 * seat applications 12027-12029, guardians 12020/12021, chat 11000 and gifts 14001, and the dixit card
 * requests 19101-19105. Each room request goes to the room the user is in; a number that room does not
 * serve is answered with code 3 under the same number.
 */
package standin.server;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.net.nano.Killer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Rooms {
	private final StandInServer server;
	private final Map<Integer, Room> byId = new LinkedHashMap<Integer, Room>();
	/** invitee uid -> room ids it was invited to. */
	private final Map<Integer, List<Integer>> invites = new HashMap<Integer, List<Integer>>();
	private int nextId = 1001;

	Rooms(StandInServer server) {
		this.server = server;
	}

	void remove(Room r) {
		byId.remove(r.id);
	}

	/** The room of u if it serves cmd; otherwise answers cmd with code 3 (where it has a code) and gives null. */
	private Room roomFor(User u, int cmd) {
		Room r = u.room;
		if (r != null && r.accepts(cmd)) {
			return r;
		}
		reply(u, cmd, 3);
		return null;
	}

	/** The plain {code} answer of each room request number. */
	private static void reply(User u, int cmd, int code) {
		MessageNano m = null;
		switch (cmd) {
		case 12002:
		case 18002:
		case 19002: {
			Killer.smsg_start_game r = new Killer.smsg_start_game();
			r.code = code;
			m = r;
			break;
		}
		case 12003: {
			Killer.smsg_req_pos r = new Killer.smsg_req_pos();
			r.code = code;
			r.killer = new Killer.msg_killer();
			m = r;
			break;
		}
		case 18003: {
			Killer.smsg_req_spy_pos r = new Killer.smsg_req_spy_pos();
			r.code = code;
			r.spy = new Killer.msg_spy();
			m = r;
			break;
		}
		case 19003: {
			Killer.smsg_req_common_pos r = new Killer.smsg_req_common_pos();
			r.code = code;
			r.user = new Killer.msg_user_room();
			m = r;
			break;
		}
		case 12004:
		case 18004: {
			Killer.smsg_vote r = new Killer.smsg_vote();
			r.code = code;
			m = r;
			break;
		}
		case 12012:
		case 18012:
		case 19012: {
			Killer.smsg_leave_room r = new Killer.smsg_leave_room();
			r.code = code;
			m = r;
			break;
		}
		case 12022:
		case 18022:
		case 19022: {
			Killer.smsg_leave_pos r = new Killer.smsg_leave_pos();
			r.code = code;
			m = r;
			break;
		}
		case 12033:
		case 18033: {
			Killer.smsg_dead_leave r = new Killer.smsg_dead_leave();
			r.code = code;
			r.uid = u.uid;
			m = r;
			break;
		}
		case 12034:
		case 19034: {
			Killer.smsg_kick r = new Killer.smsg_kick();
			r.code = code;
			m = r;
			break;
		}
		case 12035:
		case 18035: {
			Killer.smsg_ctrl_pass_invite r = new Killer.smsg_ctrl_pass_invite();
			r.code = code;
			m = r;
			break;
		}
		case 12037: {
			Killer.smsg_kill_self r = new Killer.smsg_kill_self();
			r.code = code;
			r.uid = u.uid;
			m = r;
			break;
		}
		case 12020: {
			Killer.smsg_help r = new Killer.smsg_help();
			r.code = code;
			m = r;
			break;
		}
		case 12021: {
			Killer.smsg_response_help r = new Killer.smsg_response_help();
			r.code = code;
			m = r;
			break;
		}
		case 12028: {
			Killer.smsg_apply_pos r = new Killer.smsg_apply_pos();
			r.code = code;
			m = r;
			break;
		}
		case 12029: {
			Killer.smsg_response_apply_pos r = new Killer.smsg_response_apply_pos();
			r.code = code;
			m = r;
			break;
		}
		case 12013: {
			Killer.smsg_match r = new Killer.smsg_match();
			r.code = code;
			m = r;
			break;
		}
		case 12031: {
			Killer.smsg_cancel_match r = new Killer.smsg_cancel_match();
			r.code = code;
			m = r;
			break;
		}
		default:
			// 12005/18005, 12014/18014, 12027, 18034 and 19101-19105 carry no code
			break;
		}
		if (m != null) {
			u.conn.send(cmd, m);
		}
	}

	// ------------------------------------------------------------------ lobby

	void list(User u) {
		Killer.smsg_rooms r = new Killer.smsg_rooms();
		r.rooms = new Killer.msg_common_room[byId.size()];
		int i = 0;
		for (Room room : byId.values()) {
			r.rooms[i++] = room.commonInfo();
		}
		u.conn.send(12025, r);
	}

	private void leaveCurrent(User u) {
		if (u.room != null) {
			u.room.leave(u);
		}
	}

	/** Registers a new room with its owner in seat 1 and the stand-in players in the next seats. */
	private void open(User u, Room r) {
		leaveCurrent(u);
		byId.put(r.id, r);
		r.members.add(u.uid);
		u.room = r;
		r.seats[1] = u.uid;
		int bots = Math.min(server.settings.bots, r.seatCount() - 1);
		for (int i = 0; i < bots; i++) {
			User b = server.users.newBot();
			b.room = r;
			r.seats[r.freeSeat()] = b.uid;
		}
		StandInServer.log("room " + r.id + " (type " + r.type + ") opened by uid " + u.uid + " with " + bots + " bots");
		r.sendEntered(u, true);
	}

	void createKiller(User u, Killer.cmsg_create_room m) {
		if (m.roomNum < 1 || m.roomNum > 3) {
			Killer.smsg_create_room r = new Killer.smsg_create_room();
			r.code = 26;
			u.conn.send(12000, r);
			return;
		}
		open(u, new KillerGame(server, nextId++, m.title, u.uid, m.roomNum, m.roomVote));
	}

	void createSpy(User u, Killer.cmsg_create_spy_room m) {
		open(u, new SpyGame(server, nextId++, m.title, u.uid));
	}

	void createDixit(User u, Killer.cmsg_create_common_room m) {
		open(u, new DixitGame(server, nextId++, m.title, u.uid));
	}

	/** 12001 / 18001 / 19001. */
	void enter(User u, int cmd, int roomId) {
		Room r = byId.get(roomId);
		if (r == null || !r.accepts(cmd)) {
			MessageNano m;
			if (cmd == 12001) {
				Killer.smsg_enter_room e = new Killer.smsg_enter_room();
				e.code = 3;
				m = e;
			} else if (cmd == 18001) {
				// not 3: on 3 the client reads the (absent) room and takes a seat in it
				Killer.smsg_enter_spy_room e = new Killer.smsg_enter_spy_room();
				e.code = 4;
				m = e;
			} else {
				Killer.smsg_enter_common_room e = new Killer.smsg_enter_common_room();
				e.code = 3;
				m = e;
			}
			u.conn.send(cmd, m);
			return;
		}
		if (u.room != r) {
			leaveCurrent(u);
			r.join(u);
		}
		r.sendEntered(u, false);
		r.sendPrivate(u);
	}

	void liveToken(User u, Killer.cmsg_live_token m) {
		Room r = byId.get(m.roomId);
		Killer.smsg_live_token t = new Killer.smsg_live_token();
		if (r == null || u.room != r) {
			t.code = 3;
		} else {
			t.code = 0;
			t.roomToken = r.token("room", u);
			if (r.type == 1) {
				t.killerToken = r.token("killer", u);
				t.policeToken = r.token("police", u);
			}
		}
		u.conn.send(10004, t);
	}

	// ------------------------------------------------------------------ room requests

	void start(User u, int cmd) {
		Room r = roomFor(u, cmd);
		if (r == null) {
			return;
		}
		int code = u.uid != r.ownerUid ? 6 : !r.waiting() ? 24 : r.startError();
		reply(u, cmd, code);
		if (code == 0) {
			r.begin();
		}
	}

	/**
	 * 12013: the owner of a waiting killer room asks for players. When the count-down it answers with ends,
	 * stand-in players fill the free seats and the owner gets 12026 with the room.
	 */
	void match(User u) {
		final Room r = roomFor(u, 12013);
		if (r == null) {
			return;
		}
		int code = u.uid != r.ownerUid ? 6 : !r.waiting() ? 24 : r.freeSeat() == 0 ? 10 : r.match != null ? 23 : 0;
		if (code != 0) {
			reply(u, 12013, code);
			return;
		}
		Killer.smsg_match m = new Killer.smsg_match();
		m.cd = (int) ((server.settings.phaseMillis + 999) / 1000);
		u.conn.send(12013, m);
		r.match = server.schedule(new Runnable() {
			@Override
			public void run() {
				r.match = null;
				if (byId.get(r.id) != r || !r.waiting()) {
					return;
				}
				for (int pos = r.freeSeat(); pos != 0; pos = r.freeSeat()) {
					User b = server.users.newBot();
					b.room = r;
					r.seatAt(pos, b);
				}
				endMatch(r, 0);
			}
		}, server.settings.phaseMillis);
	}

	/** 12031: the owner stops the match; it ends unmatched (12026 with a non-zero code). */
	void cancelMatch(User u) {
		Room r = roomFor(u, 12031);
		if (r == null) {
			return;
		}
		if (r.match == null || u.uid != r.ownerUid) {
			reply(u, 12031, r.match == null ? 19 : 6);
			return;
		}
		r.match.cancel(false);
		r.match = null;
		reply(u, 12031, 0);
		endMatch(r, 1);
	}

	private void endMatch(Room r, int code) {
		Killer.smsg_match_end e = new Killer.smsg_match_end();
		e.code = code;
		e.roomId = r.id;
		r.send(r.ownerUid, 12026, e);
	}

	void takeSeat(User u, int cmd, int roomId) {
		Room r = roomFor(u, cmd);
		if (r == null) {
			return;
		}
		int code = r.takeSeat(u, roomId);
		if (code != 0) {
			reply(u, cmd, code);
		}
	}

	void leaveSeat(User u, int cmd) {
		Room r = roomFor(u, cmd);
		if (r != null) {
			reply(u, cmd, r.leaveSeat(u));
		}
	}

	void leaveRoom(User u, int cmd) {
		Room r = roomFor(u, cmd);
		if (r != null) {
			r.leave(u);
			reply(u, cmd, 0);
		}
	}

	void kick(User u, int cmd, int beUid) {
		Room r = roomFor(u, cmd);
		if (r == null) {
			return;
		}
		int code = r.kick(u, beUid);
		if (code != 0 && r.kickNo() != 0) {
			reply(u, cmd, code);
		}
	}

	void forcePass(User u, int cmd, int beUid) {
		Room r = roomFor(u, cmd);
		if (r == null) {
			return;
		}
		int code = r.forcePass(u, beUid);
		if (code != 0) {
			reply(u, cmd, code);
		}
	}

	void skip(User u, int cmd) {
		Room r = roomFor(u, cmd);
		if (r != null) {
			u.conn.send(cmd, new Killer.smsg_skip());
			r.skip(u);
		}
	}

	void deadLeave(User u, int cmd) {
		Room r = roomFor(u, cmd);
		if (r == null) {
			return;
		}
		int code = r.deadLeave(u);
		if (code != 0) {
			reply(u, cmd, code);
		}
	}

	void vote(User u, int cmd, Killer.cmsg_vote m) {
		Room r = roomFor(u, cmd);
		if (r == null) {
			return;
		}
		int code = r.vote(u, m.beVoteUid);
		if (code != 0) {
			reply(u, cmd, code);
		}
	}

	void voteRecords(User u, int cmd) {
		Room r = roomFor(u, cmd);
		MessageNano m = r == null ? null : r.voteRecords();
		if (m != null) {
			u.conn.send(cmd, m);
		}
	}

	void killSelf(User u) {
		Room r = roomFor(u, 12037);
		if (r == null) {
			return;
		}
		int code = ((KillerGame) r).killSelf(u);
		if (code != 0) {
			reply(u, 12037, code);
		}
	}

	// ------------------------------------------------------------------ invites, applications, guardians

	void invite(User u, Killer.cmsg_invite m) {
		Room r = byId.get(m.roomId);
		Killer.smsg_invite back = new Killer.smsg_invite();
		back.uid = u.uid;
		back.nick = u.nick;
		back.roomId = m.roomId;
		if (r == null || u.room != r) {
			back.code = 3;
			u.conn.send(12018, back);
			return;
		}
		back.code = 0;
		for (int uid : m.uids) {
			User t = server.users.get(uid);
			if (t == null || t.conn == null) {
				back.code = 20;
				continue;
			}
			List<Integer> list = invites.get(uid);
			if (list == null) {
				list = new ArrayList<Integer>();
				invites.put(uid, list);
			}
			list.add(r.id);
			Killer.smsg_invite n = new Killer.smsg_invite();
			n.code = 0;
			n.uid = u.uid;
			n.nick = u.nick;
			n.roomId = r.id;
			t.conn.send(12018, n);
		}
		u.conn.send(12018, back);
	}

	/** Accepting answers {0, roomId} and the client then enters the room; a refusal is only forgotten. */
	void responseInvite(User u, Killer.cmsg_response_invite m) {
		List<Integer> list = invites.get(u.uid);
		if (list == null || !list.remove((Integer) m.roomId) || m.isOk != 1) {
			return;
		}
		Killer.smsg_response_invite r = new Killer.smsg_response_invite();
		r.code = byId.containsKey(m.roomId) ? 0 : 4;
		r.roomId = m.roomId;
		u.conn.send(12019, r);
	}

	private Killer.msg_user[] applyUsers(Room r, User asker) {
		List<Killer.msg_user> list = new ArrayList<Killer.msg_user>();
		for (int uid : r.applies) {
			list.add(server.users.msgUser(server.users.get(uid), asker));
		}
		return list.toArray(new Killer.msg_user[list.size()]);
	}

	void applyList(User u) {
		Room r = roomFor(u, 12027);
		if (r != null) {
			Killer.smsg_apply_list l = new Killer.smsg_apply_list();
			l.users = applyUsers(r, u);
			u.conn.send(12027, l);
		}
	}

	void applySeat(User u) {
		Room r = roomFor(u, 12028);
		if (r == null) {
			return;
		}
		int code = r.posOf(u.uid) > 0 || r.applies.contains(u.uid) ? 8 : !r.waiting() ? 24 : r.freeSeat() == 0 ? 10 : 0;
		Killer.smsg_apply_pos a = new Killer.smsg_apply_pos();
		a.code = code;
		a.user = server.users.msgUser(u, u);
		u.conn.send(12028, a);
		if (code == 0) {
			r.applies.add(u.uid);
			r.send(r.ownerUid, 12028, a);
		}
	}

	void responseApply(User u, Killer.cmsg_response_apply_pos m) {
		Room r = roomFor(u, 12029);
		if (r == null) {
			return;
		}
		User t = server.users.get(m.uid);
		Killer.smsg_response_apply_pos a = new Killer.smsg_response_apply_pos();
		a.uid = m.uid;
		int pos = r.freeSeat();
		if (u.uid != r.ownerUid) {
			a.code = 6;
		} else if (t == null || !r.applies.contains(m.uid) || !r.members.contains(m.uid)) {
			a.code = 9;
		} else if (!r.waiting()) {
			a.code = 24;
		} else if (pos == 0) {
			a.code = 10;
		} else {
			r.seatAt(pos, t);
			r.guestChanged();
			a.code = 0;
			a.killer = ((Killer.smsg_req_pos) r.seatMsg(0, pos)).killer;
			r.send(m.uid, 12029, a);
		}
		u.conn.send(12029, a);
	}

	/** 12020: u asks uid to be its guardian; the request goes to both. */
	void help(User u, Killer.cmsg_help m) {
		Room r = roomFor(u, 12020);
		if (r == null) {
			return;
		}
		User g = server.users.get(m.uid);
		Killer.smsg_help h = new Killer.smsg_help();
		h.roomId = r.id;
		h.askUid = u.uid;
		h.askNick = u.nick;
		h.helpUid = m.uid;
		if (g == null || g == u) {
			h.code = 26;
		} else if (!g.online()) {
			h.code = 20;
		} else if (r.guardOf(u.uid) != 0) {
			h.code = 25;
		} else {
			h.code = 0;
		}
		u.conn.send(12020, h);
		if (h.code == 0) {
			if (g.bot) {
				// the plainest answer: a stand-in player agrees
				agreeHelp(r, u, g);
			} else {
				g.conn.send(12020, h);
			}
		}
	}

	/** 12021: the asked player answers; agreeing sets the guardian and tells both. */
	void responseHelp(User u, Killer.cmsg_response_help m) {
		Room r = byId.get(m.roomId);
		User asker = server.users.get(m.askUid);
		if (r == null || asker == null) {
			reply(u, 12021, 3);
			return;
		}
		if (m.helpUid != u.uid) {
			reply(u, 12021, 6);
			return;
		}
		if (m.isOk == 1) {
			agreeHelp(r, asker, u);
		}
	}

	private void agreeHelp(Room r, User asker, User guard) {
		if (r.guardOf(asker.uid) != 0) {
			reply(guard, 12021, 25);
			return;
		}
		r.guards.put(asker.uid, guard.uid);
		Killer.smsg_response_help a = new Killer.smsg_response_help();
		a.code = 0;
		a.askUid = asker.uid;
		a.askNick = asker.nick;
		a.helpUid = guard.uid;
		a.isOk = 1;
		r.send(asker.uid, 12021, a);
		r.send(guard.uid, 12021, a);
		int pos = r.posOf(asker.uid);
		if (pos > 0) {
			r.broadcast(r.seatNo(), r.seatMsg(0, pos));
		}
	}

	// ------------------------------------------------------------------ chat and gifts

	static final int BARRAGE_PRICE = 1;
	static final int GIFT_PRICE = 9;

	/** Takes price diamonds (gold) from u, or answers code 17 ("不够钱") with a system line to u alone. */
	private boolean pay(User u, int price, String what) {
		if (u.gold >= price) {
			u.gold -= price;
			return true;
		}
		Killer.smsg_chat c = new Killer.smsg_chat();
		c.code = 17;
		c.msgType = 2;
		c.uid = u.uid;
		c.content = "钻石不够，" + what;
		u.conn.send(11000, c);
		return false;
	}

	/**
	 * Room lines go to everybody in the sender's room, sender included; type 6 only to its addressee. A
	 * barrage line (type 1) costs one diamond (gold): without it the sender alone gets a refusal line.
	 */
	void chat(User u, Killer.cmsg_chat m) {
		if (m.msgType == 1 && !pay(u, BARRAGE_PRICE, "大喇叭未发出")) {
			return;
		}
		Killer.smsg_chat c = new Killer.smsg_chat();
		c.msgType = m.msgType;
		c.uid = u.uid;
		c.nick = u.nick;
		c.headUrl = u.headUrl;
		c.content = m.content;
		if (m.msgType == 6) {
			User t = server.users.get(m.toUid);
			if (t != null && t.conn != null) {
				c.toUid = t.uid;
				c.toNick = t.nick;
				c.toHeadUrl = t.headUrl;
				t.conn.send(11000, c);
			}
		} else if (u.room != null) {
			u.room.broadcast(11000, c);
		}
	}

	/**
	 * 14001 has no reply: a paid gift is counted for the receiver and shown as a gift line (type 3). Every
	 * gift of the app's catalogue costs GIFT_PRICE diamonds (gold) apiece; without them the sender alone
	 * gets a refusal line. Nobody has diamonds unless given some: the stand-in sells none.
	 */
	void gift(User u, Killer.cmsg_send_gift m) {
		User t = server.users.get(m.toUid);
		if (t == null || m.count <= 0 || !pay(u, GIFT_PRICE * m.count, "礼物未送出")) {
			return;
		}
		server.users.recordGift(u, t, m.count);
		Killer.smsg_chat c = new Killer.smsg_chat();
		c.code = 0;
		c.msgType = 3;
		c.uid = u.uid;
		c.nick = u.nick;
		c.headUrl = u.headUrl;
		c.toUid = t.uid;
		c.toNick = t.nick;
		c.toHeadUrl = t.headUrl;
		c.itemId = m.itemId;
		c.itemCount = m.count;
		if (u.room != null) {
			u.room.broadcast(11000, c);
		} else {
			u.conn.send(11000, c);
			if (t != u && t.conn != null) {
				t.conn.send(11000, c);
			}
		}
	}

	// ------------------------------------------------------------------ dixit cards

	private DixitGame dixit(User u, int cmd) {
		Room r = roomFor(u, cmd);
		return r instanceof DixitGame ? (DixitGame) r : null;
	}

	void chooseOpCard(User u, Killer.cmsg_choose_op_card m) {
		DixitGame g = dixit(u, 19101);
		if (g != null) {
			g.chooseChanceCards(u, m.cardList);
		}
	}

	void describerOption(User u, Killer.cmsg_describer_option m) {
		DixitGame g = dixit(u, 19102);
		if (g != null) {
			g.describerOption(u, m.option);
		}
	}

	void useOpCard(User u, Killer.cmsg_use_op_card m) {
		DixitGame g = dixit(u, 19103);
		if (g != null) {
			g.useOpCard(u, m.cardId, m.type, m.targetId);
		}
	}

	void discardCard(User u, Killer.cmsg_discard_card m) {
		DixitGame g = dixit(u, 19104);
		if (g != null) {
			g.discard(u, m.cardId);
		}
	}

	void guessCard(User u, Killer.cmsg_guess_card m) {
		DixitGame g = dixit(u, 19105);
		if (g != null) {
			g.guessCard(u, m.cardId);
		}
	}
}
