/*
 * Produces a fresh random identifier string on every call; callers must store it themselves to
 * keep it stable.
 */
package com.callaren.sdk.utils;

import java.util.UUID;

/**
 * 生成 SDK 的设备标识
 */
public class UUIDFactory {

	/**
	 * A random (type 4) UUID in its 36-character form, e.g. "3f2b8c1e-...". A new value on every call;
	 * the caller keeps it.
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}
}
