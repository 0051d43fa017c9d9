/*
 * Stand-in for the app's game server and HTTP hosts (not part of the app), for runs and tests on this
 * machine: a TCP game server speaking the framing and Killer messages of com.solvobex.net.GameSocket,
 * and an HTTP server (HttpStandIn) for the version XML, /login/captcha, /login/auth, the log upload,
 * head pictures and the APK download, also usable as the HTTP proxy the app's fixed URLs go through.
 * Both listen on 127.0.0.1. All state is in memory; every frame and timer runs on one loop thread.
 *
 * Run: java -cp <classes>:protobuf-javanano.jar standin.server.StandInServer [tcpPort [httpPort]]
 */
package standin.server;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.solvobex.net.nano.Killer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Collections;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class StandInServer {
	final Settings settings;
	final Users users;
	final Rooms rooms;
	final Random random;
	private final ScheduledExecutorService loop;
	private final ServerSocket serverSocket;
	private final HttpStandIn http;
	private final Set<Conn> conns = Collections.newSetFromMap(new ConcurrentHashMap<Conn, Boolean>());
	private volatile boolean stopped;

	private StandInServer(Settings settings) throws IOException {
		this.settings = settings;
		this.random = settings.seed != 0 ? new Random(settings.seed) : new Random();
		this.users = new Users(this);
		this.rooms = new Rooms(this);
		this.loop = Executors.newSingleThreadScheduledExecutor(daemon("standin-loop"));
		this.serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), settings.tcpPort));
		this.http = new HttpStandIn(this, settings.httpPort);
	}

	/** Binds both ports on 127.0.0.1 (0 = a free port) and starts serving. */
	public static StandInServer start(Settings settings) throws IOException {
		final StandInServer s = new StandInServer(settings);
		Thread accept = daemon("standin-accept").newThread(new Runnable() {
			@Override
			public void run() {
				s.acceptLoop();
			}
		});
		accept.start();
		log("started: tcp 127.0.0.1:" + s.tcpPort() + ", http 127.0.0.1:" + s.httpPort() + " (" + settings + ")");
		return s;
	}

	public int tcpPort() {
		return serverSocket.getLocalPort();
	}

	public int httpPort() {
		return http.port();
	}

	public void stop() {
		stopped = true;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Conn c : conns) {
			c.close();
		}
		http.stop();
		loop.shutdownNow();
		log("stopped");
	}

	/** Closes every client connection, as a dropped network would, and goes on serving. */
	public void dropConnections() {
		for (Conn c : conns) {
			c.close();
		}
	}

	/** The SMS code /login/captcha last "sent" to phone, or null. */
	public static String lastCode(String phone) {
		return HttpStandIn.lastCode(phone);
	}

	/** Starts on the ports given (default tcp 9601, http 9602); other settings from system properties. */
	public static void main(String[] args) throws Exception {
		Settings settings = Settings.fromSystemProperties();
		settings.tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9601;
		settings.httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9602;
		StandInServer s = start(settings);
		System.out.println("tcp " + s.tcpPort());
		System.out.println("http " + s.httpPort());
		new CountDownLatch(1).await();
	}

	private void acceptLoop() {
		while (!stopped) {
			try {
				Socket socket = serverSocket.accept();
				Conn c = new Conn(this, socket);
				conns.add(c);
				daemon("standin-conn").newThread(c).start();
			} catch (IOException e) {
				if (!stopped) {
					log("accept: " + e.getMessage());
				}
			}
		}
	}

	// ------------------------------------------------------------------ loop

	void onFrame(final Conn c, final int cmd, final byte[] body) {
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					dispatch(c, cmd, body);
				} catch (InvalidProtocolBufferNanoException e) {
					log("bad body for " + cmd + ": " + e.getMessage());
				} catch (RuntimeException e) {
					log("error handling " + cmd + ": " + e);
					e.printStackTrace();
				}
			}
		});
	}

	void onClosed(final Conn c) {
		conns.remove(c);
		execute(new Runnable() {
			@Override
			public void run() {
				users.onClosed(c);
			}
		});
	}

	private void execute(Runnable r) {
		if (!stopped) {
			loop.execute(r);
		}
	}

	ScheduledFuture<?> schedule(final Runnable r, long millis) {
		return loop.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (RuntimeException e) {
					log("error in timer: " + e);
					e.printStackTrace();
				}
			}
		}, millis, TimeUnit.MILLISECONDS);
	}

	/** Runs c on the loop and waits for its result (for the HTTP threads). */
	<T> T call(Callable<T> c) throws IOException {
		try {
			return loop.submit(c).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} catch (ExecutionException e) {
			throw new IOException(e.getCause());
		}
	}

	private static <T extends MessageNano> T parse(T msg, byte[] body) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(msg, body);
	}

	private void dispatch(Conn c, int cmd, byte[] body) throws InvalidProtocolBufferNanoException {
		if (cmd == 10000) {
			users.login(c, parse(new Killer.cmsg_login(), body));
			return;
		}
		if (cmd == 10002) {
			// answered with or without login: the client sends it right after any login reply
			Killer.smsg_heart h = new Killer.smsg_heart();
			h.serverTime = nowSec();
			c.send(10002, h);
			return;
		}
		User u = c.user;
		if (u == null || u.conn != c) {
			log("message " + cmd + " before login, dropped");
			return;
		}
		switch (cmd) {
		case 10003:
			users.storageToken(u);
			break;
		case 10004:
			rooms.liveToken(u, parse(new Killer.cmsg_live_token(), body));
			break;
		case 11000:
			rooms.chat(u, parse(new Killer.cmsg_chat(), body));
			break;
		case 12000:
			rooms.createKiller(u, parse(new Killer.cmsg_create_room(), body));
			break;
		case 18000:
			rooms.createSpy(u, parse(new Killer.cmsg_create_spy_room(), body));
			break;
		case 19000:
			rooms.createDixit(u, parse(new Killer.cmsg_create_common_room(), body));
			break;
		case 12001:
		case 18001:
			rooms.enter(u, cmd, parse(new Killer.cmsg_enter_room(), body).roomId);
			break;
		case 19001:
			rooms.enter(u, cmd, parse(new Killer.cmsg_enter_common_room(), body).roomId);
			break;
		case 12002:
		case 18002:
		case 19002:
			rooms.start(u, cmd);
			break;
		case 12003:
		case 18003:
		case 19003:
			rooms.takeSeat(u, cmd, parse(new Killer.cmsg_req_pos(), body).roomId);
			break;
		case 12004:
		case 18004:
			rooms.vote(u, cmd, parse(new Killer.cmsg_vote(), body));
			break;
		case 12005:
		case 18005:
			rooms.voteRecords(u, cmd);
			break;
		case 12012:
		case 18012:
		case 19012:
			rooms.leaveRoom(u, cmd);
			break;
		case 12014:
		case 18014:
			rooms.skip(u, cmd);
			break;
		case 12018:
			rooms.invite(u, parse(new Killer.cmsg_invite(), body));
			break;
		case 12019:
			rooms.responseInvite(u, parse(new Killer.cmsg_response_invite(), body));
			break;
		case 12020:
			rooms.help(u, parse(new Killer.cmsg_help(), body));
			break;
		case 12021:
			rooms.responseHelp(u, parse(new Killer.cmsg_response_help(), body));
			break;
		case 12022:
		case 18022:
		case 19022:
			rooms.leaveSeat(u, cmd);
			break;
		case 12025:
			rooms.list(u);
			break;
		case 12027:
			rooms.applyList(u);
			break;
		case 12028:
			rooms.applySeat(u);
			break;
		case 12029:
			rooms.responseApply(u, parse(new Killer.cmsg_response_apply_pos(), body));
			break;
		case 12030:
			users.donateList(u, parse(new Killer.cmsg_donate_list(), body));
			break;
		case 12013:
			rooms.match(u);
			break;
		case 12031:
			rooms.cancelMatch(u);
			break;
		case 12033:
		case 18033:
			rooms.deadLeave(u, cmd);
			break;
		case 12034:
		case 18034:
		case 19034:
			rooms.kick(u, cmd, parse(new Killer.cmsg_kick(), body).beUid);
			break;
		case 12035:
		case 18035:
			rooms.forcePass(u, cmd, parse(new Killer.cmsg_ctrl_pass_invite(), body).beUid);
			break;
		case 12037:
			rooms.killSelf(u);
			break;
		case 13000:
			users.userInfo(u, parse(new Killer.cmsg_user_info(), body));
			break;
		case 13001:
			users.setUserInfo(u, parse(new Killer.cmsg_set_user_info(), body));
			break;
		case 13002:
			users.setSchool(u, parse(new Killer.cmsg_set_school(), body));
			break;
		case 13003:
			users.sendCharmHeart(u, parse(new Killer.cmsg_send_charm_heart(), body));
			break;
		case 13004:
			users.baseSchools(u);
			break;
		case 14001:
			rooms.gift(u, parse(new Killer.cmsg_send_gift(), body));
			break;
		case 15001:
			users.followings(u, parse(new Killer.cmsg_followings(), body));
			break;
		case 15002:
			users.fans(u, parse(new Killer.cmsg_fans(), body));
			break;
		case 15003:
			users.friends(u, parse(new Killer.cmsg_friends(), body));
			break;
		case 15004:
			users.addFollow(u, parse(new Killer.cmsg_add_follow(), body));
			break;
		case 15005:
			users.delFollow(u, parse(new Killer.cmsg_del_follow(), body));
			break;
		case 15006:
			users.addFriend(u, parse(new Killer.cmsg_add_friend(), body));
			break;
		case 15009:
			users.responseAddFriend(u, parse(new Killer.cmsg_response_add_friend(), body));
			break;
		case 15012:
			users.delFriend(u, parse(new Killer.cmsg_del_friend(), body));
			break;
		case 16000:
			users.search(u, parse(new Killer.cmsg_search_user(), body));
			break;
		case 17000:
			users.donateRank(u, parse(new Killer.cmsg_user_donate_rank(), body));
			break;
		case 17001:
			users.careerRank(u, parse(new Killer.cmsg_career_rank(), body));
			break;
		case 17002:
			users.schoolRank(u, parse(new Killer.cmsg_school_rank(), body));
			break;
		case 17003:
			users.activityRank(u, parse(new Killer.cmsg_activity_rank(), body));
			break;
		case 19101:
			rooms.chooseOpCard(u, parse(new Killer.cmsg_choose_op_card(), body));
			break;
		case 19102:
			rooms.describerOption(u, parse(new Killer.cmsg_describer_option(), body));
			break;
		case 19103:
			rooms.useOpCard(u, parse(new Killer.cmsg_use_op_card(), body));
			break;
		case 19104:
			rooms.discardCard(u, parse(new Killer.cmsg_discard_card(), body));
			break;
		case 19105:
			rooms.guessCard(u, parse(new Killer.cmsg_guess_card(), body));
			break;
		default:
			log("message " + cmd + " not served");
			break;
		}
	}

	// ------------------------------------------------------------------ utilities

	static int nowSec() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(Charset.forName("UTF-8")));
	}

	static void log(String msg) {
		System.out.println("solvobex standin: " + msg);
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}
}
