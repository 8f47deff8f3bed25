package com.welvitor.common.util;

public class ValidateUtil {

	public static boolean isNull(String value) {
		// True for null, "" and whitespace-only text such as "  ", which trims to "".
		return value == null || value.trim().length() == 0;
	}
}
