/*
 * Keeps one shared instance holding a Context, and through it reads and writes a few flags in the
 * app's default SharedPreferences. Those flags are a stored "new version" code and name, which
 * notice ids have been recorded, and whether the temporary cache was deleted. It also reads the
 * installed package's own version name and code from PackageManager. Each setter uses commit,
 * which writes synchronously, so a getter called right after sees the new value.
 */
package com.norratec.mobile.busanbus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * 어플리케이션은 설치되는 디폴트 정보를 가져오거나 설정한다.
 */
public class AppInfo {

	/**
	 * Created on the first getInstance call and then reused for the rest of the process.
	 */
	private static AppInfo instance = null;
	public Context context = null;

	private final String APP_VERSION_NEW_IDS = "version_ids";

	private final String APP_VERSION_NEW_NAME = "version_name";

	private final String APP_NOTICE_IDS = "notice_ids_";

	private final String TMP_CACHE_DELETE = "cache_delete";

	/**
	 * Only the first caller's context is stored; the context passed on later calls is ignored.
	 */
	public static AppInfo getInstance(final Context context) {
		if (instance == null) {
			instance = new AppInfo(context);
		}
		return instance;
	}

	private AppInfo(final Context context) {
		this.context = context;
	}

	// 오픈 되는 신규 버전의 값을 가져온다.
	public int getPreferencesNewVersionCode() {
		// Returns 0 when no version code has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(APP_VERSION_NEW_IDS, 0);
	}

	// 오픈 되는 신규 버전의 값을 설정한다.
	public void setPreferenceNewVersionCode(final int version) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putInt(APP_VERSION_NEW_IDS, version);
		edit.commit();
	}

	// 오픈 되는 신규 버전명을 가져온다.
	public String getPreferencesNewVersionName() {
		// Returns an empty string when no version name has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(APP_VERSION_NEW_NAME, "");
	}

	// 오픈 되는 신규 버전명을 설정한다.
	public void setPreferenceNewVersionName(final String version) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(APP_VERSION_NEW_NAME, version);
		edit.commit();
	}

	/**
	 * 해당 아이디에 대한 정보가 있는가 확인.
	 */
	public boolean isExistPreferencesNoticeId(final int id) {
		// Each notice id gets its own key, so id 7 is stored under "notice_ids_7"; the -1 default
		// marks a key that was never written.
		final int notideId = PreferenceManager.getDefaultSharedPreferences(context).getInt(
				APP_NOTICE_IDS + id, -1);
		if (notideId != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Notice 정보를 추가한다.
	 */
	public void addPreferenceNoticeId(final int id) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The value 1 only has to differ from the -1 default that isExistPreferencesNoticeId
		// treats as absent.
		edit.putInt(APP_NOTICE_IDS + id, 1);
		edit.commit();
	}

	/**
	 * 버전명 조회
	 * 
	 * @return 버전명
	 */
	public String getVersionName() {
		try {
			// Looks up this app's own package with no extra flags, and returns null if the lookup
			// fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public int getVersionCode() {
		try {
			// Returns -1 on a failed lookup, so callers can tell it apart from a real version
			// code.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * 임시 파일 삭제 유무
	 * 
	 * @return 임시 파일 삭제 유무
	 */
	public boolean getTmpCacheDeleted() {
		try {
			// Returns false until setTmpCacheDeleted has run, and also when reading fails, for
			// example when the key holds a non-boolean value.
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TMP_CACHE_DELETE, false);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 임시 파일 삭제 체크 입력
	 */
	public void setTmpCacheDeleted() {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The flag can only be set to true here; nothing in this class resets it.
		edit.putBoolean(TMP_CACHE_DELETE, true);
		edit.commit();
	}
}
