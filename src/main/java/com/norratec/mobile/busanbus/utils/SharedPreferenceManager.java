/*
 * Static helpers over the default SharedPreferences. They get and set plain string, int and long
 * values by key, and handle two typed settings, the theme and the refresh interval, both stored as
 * enum ordinals. getRefreshTime turns the stored interval into milliseconds. Every setter uses
 * commit, so the write finishes before the method returns.
 */
package com.norratec.mobile.busanbus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 설치되는 어플리케이션에 대한 디폴트 설정값을 관리한다.
 */
public class SharedPreferenceManager {

	/**
	 * Stored by ordinal, so reordering or inserting constants changes the meaning of values
	 * already saved.
	 */
	public enum REFRESH_TIME_TYPE {
		REFRESH_NONE, REFRESH_15, REFRESH_30, REFRESH_60
	}

	private static final String ROUTE_SEARCH_RESULT = "route_search_result";

	private final static String ROUTE_THEME_ID = "bus_theme_id";

	public static void setPreferenceString(final Context context, final String key, final String value) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getPreferenceString(final Context context, final String key) {
		// Returns an empty string when the key is absent.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static ThemeUtil.BUS_THEME getPreferencesTheme(final Context context) {
		// Defaults to THEME_BLUE_GREY's ordinal. A stored int outside the range of values() throws
		// ArrayIndexOutOfBoundsException.
		final int theme = PreferenceManager.getDefaultSharedPreferences(context).getInt(ROUTE_THEME_ID,
				ThemeUtil.BUS_THEME.THEME_BLUE_GREY.ordinal());
		return ThemeUtil.BUS_THEME.values()[theme];
	}

	public static void setPreferenceTheme(final Context context, final ThemeUtil.BUS_THEME theme) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putInt(ROUTE_THEME_ID, theme.ordinal());
		edit.commit();
	}

	public static int getPreferencesInteger(final Context context, final String key, final int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	private static final String REFRESH_TIME = "new_refresh_time";

	public static REFRESH_TIME_TYPE getRefreshTimeType(final Context context) {
		final int refreshType = PreferenceManager.getDefaultSharedPreferences(context).getInt(REFRESH_TIME,
				REFRESH_TIME_TYPE.REFRESH_30.ordinal());
		return REFRESH_TIME_TYPE.values()[refreshType];
	}

	public static int getRefreshTime(final Context context) {
		final REFRESH_TIME_TYPE time = getRefreshTimeType(context);
		// REFRESH_NONE has no case and returns 0; REFRESH_60, for example, returns 60000.
		int timeMilis = 0;

		switch (time) {
			case REFRESH_15:
				timeMilis = 15000;
				break;
			case REFRESH_30:
				timeMilis = 30000;
				break;
			case REFRESH_60:
				timeMilis = 60000;
				break;
		}

		return timeMilis;
	}

	public static void setRefreshTime(final Context context, final REFRESH_TIME_TYPE time) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putInt(REFRESH_TIME, time.ordinal());
		edit.commit();
	}

	public static void setPreferenceInteger(final Context context, final String key, final int value) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static long getPreferencesLong(final Context context, final String key) {
		// Returns -1L when the key is absent.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, -1L);
	}

	public static void setPreferenceLong(final Context context, final String key, final long value) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putLong(key, value);
		edit.commit();
	}
}
