package standin.server;

/**
 * Test-only: gives an account diamonds (gold) at the stand-in, as a paid top-up would. The app has no way
 * to pay and the stand-in sells nothing, so only tests make an account paid.
 */
public final class Wallet {
	private Wallet() {
	}

	public static void credit(StandInServer server, int uid, int gold) {
		server.users.get(uid).gold += gold;
	}
}
