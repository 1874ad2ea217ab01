/*
 * Turns a Date into a Korean phrase for how long ago it was, measured against the current clock.
 */
package com.norratec.mobile.busanbus.utils;

import java.util.Date;

public class TimeUtil {
	public static String formatTimeString(final Date date) {
		String formatTime = null;
		long curTime = System.currentTimeMillis();
		long regTime = date.getTime();
		// millisecond -> second
		long diffTime = (curTime - regTime) / 1000;

		// second -> min
		if (diffTime < TIME_MAXIMUM.SEC) {
			formatTime = "방금 전";
		} else if ((diffTime /= TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN) {
			formatTime = diffTime + "분 전";
		} else if ((diffTime /= TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR) {
			formatTime = (diffTime) + "시간 전";
		} else if ((diffTime /= TIME_MAXIMUM.HOUR) < TIME_MAXIMUM.DAY) {
			formatTime = (diffTime) + "일 전";
		} else if ((diffTime /= TIME_MAXIMUM.DAY) < TIME_MAXIMUM.MONTH) {
			formatTime = (diffTime) + "달 전";
		} else {
			formatTime = (diffTime / TIME_MAXIMUM.MONTH) + "년 전";
		}
		return formatTime;
	}

	private static class TIME_MAXIMUM {
		public static final int MIN = 60;

		public static final int SEC = 60;

		public static final int HOUR = 24;

		public static final int DAY = 30;

		public static final int MONTH = 12;
	}
}
