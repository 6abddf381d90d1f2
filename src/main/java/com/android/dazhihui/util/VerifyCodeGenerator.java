package com.android.dazhihui.util;

import java.util.Random;

/**
 * Makes the check code the user types back at trade login.
 */
public class VerifyCodeGenerator {
	private static final Random RANDOM = new Random();

	/** Four random digits. */
	public static String generate() {
		return String.valueOf(1000 + RANDOM.nextInt(9000));
	}
}
