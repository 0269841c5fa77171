package com.dalmebex.misc;

import java.util.regex.Pattern;

public class Constants {
	/** Mobile numbers and landlines with an area code, as they appear in chat and contact text. */
	public static final Pattern PATTERN_PHONE = Pattern.compile("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");
}
