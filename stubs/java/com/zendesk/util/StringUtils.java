package com.zendesk.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the Zendesk SDK's string helpers: emptiness and comma-separated lists. */
public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isNotEmpty(String value) {
		return value != null && value.trim().length() > 0;
	}

	public static List<String> split(String value) {
		return isNotEmpty(value) ? new ArrayList<>(Arrays.asList(value.split(","))) : new ArrayList<String>();
	}

	public static String join(List<String> values) {
		return values == null ? "" : String.join(",", values);
	}
}
