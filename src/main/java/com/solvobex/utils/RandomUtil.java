package com.solvobex.utils;

import java.util.Random;

public final class RandomUtil {

	private static final Random random = new Random();

	private RandomUtil() {
		// Do nothing
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
