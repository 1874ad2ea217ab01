package com.norratec.mobile.busanbus.utils;

import android.content.Context;

import com.norratec.mobile.busanbus.R;

/**
 * 앱 테마 색상을 관리한다.
 */
public class ThemeUtil {

	/**
	 * Stored by ordinal (see SharedPreferenceManager), so new themes may only be appended. The
	 * screens label a theme by its name without "THEME_" and with "_" as spaces, e.g. "BLUE GREY".
	 */
	public enum BUS_THEME {
		THEME_BLUE_GREY(R.color.theme_blue_grey_main, R.color.theme_blue_grey_system),
		THEME_INDIGO(R.color.theme_indigo_main, R.color.theme_indigo_system),
		THEME_TEAL(R.color.theme_teal_main, R.color.theme_teal_system),
		THEME_DEEP_ORANGE(R.color.theme_deep_orange_main, R.color.theme_deep_orange_system),
		THEME_PINK(R.color.theme_pink_main, R.color.theme_pink_system),
		THEME_BROWN(R.color.theme_brown_main, R.color.theme_brown_system);

		private final int mainColorId;
		private final int systemColorId;

		BUS_THEME(final int mainColorId, final int systemColorId) {
			this.mainColorId = mainColorId;
			this.systemColorId = systemColorId;
		}
	}

	public static BUS_THEME getTheme(final Context context) {
		return SharedPreferenceManager.getPreferencesTheme(context);
	}

	public static void setTheme(final Context context, final BUS_THEME theme) {
		SharedPreferenceManager.setPreferenceTheme(context, theme);
	}

	/**
	 * 테마 대표 색상 (액션바, 노선 헤더, 노선 라인)
	 */
	public static int getMainColor(final Context context, final BUS_THEME theme) {
		return context.getResources().getColor(theme.mainColorId);
	}

	/**
	 * A darker shade of the main colour, used for the route line's other direction.
	 */
	public static int getSystemColor(final Context context, final BUS_THEME theme) {
		return context.getResources().getColor(theme.systemColorId);
	}
}
