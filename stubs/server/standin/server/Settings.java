/*
 * Stand-in for the deployment settings of the app's game server and HTTP hosts (not part of the app).
 * Every setting is a Java system property with a default, read here and nowhere else.
 */
package standin.server;

import java.io.File;

public class Settings {
	/** standin.tcpPort: game socket port on 127.0.0.1; 0 = a free port. */
	public int tcpPort;
	/** standin.httpPort: HTTP port on 127.0.0.1 (version XML, login, uploads, downloads, proxy); 0 = a free port. */
	public int httpPort;
	/** standin.latestVer / standin.lowestVer: versions in the version XML; keep them at or below the app's 1.0.0. */
	public String latestVer;
	public String lowestVer;
	/** standin.rollbackVer and standin.rollbackNeed: the rollbackVer element and its need attribute. */
	public String rollbackVer;
	public boolean rollbackNeed;
	/** standin.operaVer: the operaVer element. */
	public String operaVer;
	/** standin.phaseMillis: count-down of each game phase (and of each speaker's turn). */
	public long phaseMillis;
	/** standin.bots: how many stand-in players are seated in each new room (at most the free seats). */
	public int bots;
	/** standin.seed: seed of the server's random choices (careers, words, cards, tokens); 0 = a new seed each start. */
	public long seed;
	/** standin.hearts: charm hearts each user may send per day. */
	public int dailyHearts;
	/** solvobex.storage.dir: the folder the storage SDK stand-in copies uploads to; head pictures are served from it. */
	public File storageDir;
	/** standin.logs.dir: where uploaded log files are kept. */
	public File logsDir;

	public static Settings fromSystemProperties() {
		Settings s = new Settings();
		String tmp = System.getProperty("java.io.tmpdir");
		s.tcpPort = Integer.parseInt(System.getProperty("standin.tcpPort", "0"));
		s.httpPort = Integer.parseInt(System.getProperty("standin.httpPort", "0"));
		s.latestVer = System.getProperty("standin.latestVer", "0.0.1");
		s.lowestVer = System.getProperty("standin.lowestVer", "0.0.1");
		s.rollbackVer = System.getProperty("standin.rollbackVer", "0.0.1");
		s.rollbackNeed = Boolean.parseBoolean(System.getProperty("standin.rollbackNeed", "false"));
		s.operaVer = System.getProperty("standin.operaVer", "0.1");
		s.phaseMillis = Long.parseLong(System.getProperty("standin.phaseMillis", "15000"));
		s.bots = Integer.parseInt(System.getProperty("standin.bots", "0"));
		s.seed = Long.parseLong(System.getProperty("standin.seed", "0"));
		s.dailyHearts = Integer.parseInt(System.getProperty("standin.hearts", "5"));
		s.storageDir = new File(System.getProperty("solvobex.storage.dir", new File(tmp, "solvobex-storage").getPath()));
		s.logsDir = new File(System.getProperty("standin.logs.dir", new File(tmp, "solvobex-logs").getPath()));
		return s;
	}

	@Override
	public String toString() {
		return "tcpPort=" + tcpPort + " httpPort=" + httpPort + " latestVer=" + latestVer + " lowestVer=" + lowestVer
				+ " rollbackVer=" + rollbackVer + (rollbackNeed ? " (need)" : "") + " operaVer=" + operaVer
				+ " phaseMillis=" + phaseMillis + " bots=" + bots + " seed=" + seed + " hearts=" + dailyHearts
				+ " storageDir=" + storageDir + " logsDir=" + logsDir;
	}
}
