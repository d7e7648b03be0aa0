/*
 * Regex checks for the login and register forms. Each matcher returns false for null, so callers
 * need no null check.
 */
package com.callaren.sdk.utils;

import java.util.regex.Pattern;

/**
 * 表单格式校验，返回 true 表示格式正确
 */
public class RegExpUtil {

	/**
	 * 手机号：1 开头，第二位 3-9，共 11 位数字
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 密码：6-20 位，字母、数字或英文符号（不含空格）
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

	/**
	 * 账号：6-20 位，字母、数字或下划线
	 */
	private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_]{6,20}$");

	/**
	 * 身份证号：18 位（17 位数字加一位数字或 X）或 15 位数字
	 */
	private static final Pattern IDENTITY_CARD = Pattern.compile("^(\\d{17}[\\dXx]|\\d{15})$");

	public static boolean matchPhonenumber(String phone) {
		// "13812345678" matches; "12812345678" fails on its second digit, and a 12-digit number
		// fails on length.
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean matchPwd(String pwd) {
		// Example: "abc12" fails (5 characters), and "abc 123" fails because a space is outside
		// 0x21-0x7E.
		return pwd != null && PASSWORD.matcher(pwd).matches();
	}

	public static boolean matchUsername(String username) {
		return username != null && USERNAME.matcher(username).matches();
	}

	public static boolean matchIdentityCardNum(String idCardNum) {
		// Only the shape is checked, not the checksum: "12345678901234567X" and "123456789012345"
		// both match.
		return idCardNum != null && IDENTITY_CARD.matcher(idCardNum).matches();
	}
}
