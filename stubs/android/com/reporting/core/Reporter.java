package com.reporting.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the crash reporter's client (no registry serves it): it keeps the custom keys that
 * a crash report would carry.
 */
public class Reporter {
	private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

	public static void setString(String key, String value) {
		KEYS.put(key, value == null ? "" : value);
	}
}
