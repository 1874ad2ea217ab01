/*
 * Holds the constants this bus app shares: database file and table names, the server URL, key
 * strings, tab identifiers with Korean labels, and integer keys for version-info fields. It also
 * has two helpers that build directory paths from a Context. SERVER_URL reads host() once, when
 * the class is initialized, so the "busanbus.host" property must be set before the class is first
 * used.
 */
package com.norratec.mobile.busanbus.constants;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class BusConstants {

    public static final String MY_DB_NAME = "BusanPersonalData.db";

    /**
     * Not final and empty at start, so it holds a usable name only after other code assigns one.
     */
    public static String DB_NAME = "";

    public static final String DB_TABLE_ROUTE_INFO = "route_info_tbl";
    public static final String DB_TABLE_STATION_INFO = "station_info_tbl";
    public static final String DB_TABLE_FAVORITE_STATION = "favorite_station_tbl";
    public static final String DB_TABLE_FAVORITE_ROUTE = "favorite_route_tbl";
    public static final String DB_TABLE_FAVORITE_ROUTE_STATION = "favorite_route_station_tbl";

    /**
     * The web service host setting: the system property "busanbus.host" (e.g. "127.0.0.1:8080"),
     * when given, replaces every host below, so that runs and tests reach the local replacement
     * in stubs/. Without it each service keeps its own host.
     */
    public static String host(String defaultHost) {
        // Returns defaultHost unchanged when the property is unset.
        return System.getProperty("busanbus.host", defaultHost);
    }

    public static final String SERVER_URL = "http://" + host("transit.example") + "/info/info?app=1";

    public static final String SP_DB_NAME = "db_name";
    public static final String SP_DB_CURRENT_VERSION_CODE = "db_current_version_code";
    public static final String SP_DB_CURRENT_VERSION_NAME = "db_current_version_name";
    public static final String SP_DB_SERVER_VERSION_CODE = "db_server_version_code";
    public static final String SP_DB_SERVER_VERSION_NAME = "db_server_version_name";
    public static final String SP_APP_VERSION_CODE = "app_version_code";
    public static final String SP_APP_VERSION_NAME = "app_version_name";

    public static final String TAB_STATION = "tab_station";
    public static final String TAB_ROUTE = "tab_route";
    public static final String TAB_FAVORITE = "tab_favorite";
    public static final String TAB_INFO = "tab_info";

    public static final String TAB_NAME_STATION = "정류장";
    public static final String TAB_NAME_ROUTE = "버스";
    public static final String TAB_NAME_FAVORITE = "즐겨찾기";
    public static final String TAB_NAME_INFO = "정보";

    public static final String FAULT = "fault";

    /**
     * The version-info keys run from 1 to 9, and each value is distinct, so one key cannot be read
     * as another.
     */
    public static final int VERSION_INFO_KEY_DB_VERSION_CODE = 1;
    public static final int VERSION_INFO_KEY_DB_VERSION_NAME = 2;
    public static final int VERSION_INFO_KEY_DB_NAME = 3;
    public static final int VERSION_INFO_KEY_DB_URL = 4;
    public static final int VERSION_INFO_KEY_APP_VERSION_CODE = 5;
    public static final int VERSION_INFO_KEY_APP_VERSION_NAME = 6;
    public static final int VERSION_INFO_KEY_APP_VERSION_DESCRIPTION = 7;
    public static final int VERSION_INFO_KEY_NOTI_ID = 8;
    public static final int VERSION_INFO_KEY_NOTI_DESCRIPTION = 9;

    // 데이터베이스 위치
    public static String getDataBasePath(Context context) {
        String DATABASE_DIR = "";
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Adds a trailing slash so callers can append a file name directly.
            DATABASE_DIR = packageInfo.applicationInfo.dataDir + "/";
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed, so the method returns an empty string when the
            // package lookup fails.
            e.printStackTrace();
        }
        return DATABASE_DIR;
    }

    // 임시 폴더 위치
    public static String getTmpPath(Context context) {
        String TMP_DIR;
        // Takes the parent of the public Downloads directory. If Downloads is
        // /storage/emulated/0/Download, this gives /storage/emulated/0/BusanBusPro/.
        TMP_DIR = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getParent() + "/BusanBusPro/";
        File dir = new File(TMP_DIR);
        dir.mkdirs();
        // File.getPath drops the trailing separator, so it is added back to match getDataBasePath.
        return dir.getPath() + "/";
    }

    /**
     * Seven kinds, three of which are HEADER variants that pair with the route, route-station and
     * station kinds.
     */
    public enum FavoriteType {
        FAVORITE_DEFAULT, FAVORITE_ROUTE, FAVORITE_ROUTE_STATION, FAVORITE_STATION, FAVORITE_ROUTE_STATION_HEADER, FAVORITE_ROUTE_HEADER, FAVORITE_STATION_HEADER
    }
}
