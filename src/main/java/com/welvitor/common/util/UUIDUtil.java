package com.welvitor.common.util;

import java.util.UUID;

public class UUIDUtil {

	/** A positive long taken from a random UUID. */
	public static long getLongId() {
		// Masking with Long.MAX_VALUE clears the sign bit, so the result lies between 0 and
		// Long.MAX_VALUE.
		return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
	}
}
