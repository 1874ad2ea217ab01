/*
 * Stores the user's personal bus data in SQLite: recent station and route searches, favourite
 * routes, stations and route-station pairs, and JSON caches of search results, route details,
 * route info and station info. One static DataBaseHelper serves every call. Each query method
 * opens its own connection to "BusanPersonalData.db" by name, does one unit of work, and closes
 * cursor and connection in finally blocks, so no connection is held between calls. The cache
 * tables are created on demand by the cache methods, while nothing here creates the recent-search
 * or favourite tables. Most failures are printed and turned into false, an empty list or null
 * rather than thrown.
 */
package com.norratec.mobile.busanbus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;
import com.norratec.mobile.busanbus.entity.SearchStationResult;
import com.norratec.mobile.busanbus.entity.StationInfoResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DBManager {

    /**
     * The single shared object handed out by getInstance. Once set it is never replaced, so the
     * context and name passed on later calls do not change it.
     */
    private static DBManager instance = null;
    /**
     * Static helper that every method uses to open connections. Both the constructor and
     * setContext overwrite it, so it belongs to the class rather than to one object.
     */
    private static DataBaseHelper dbHelper = null;

    /**
     * Private, so objects come only from getInstance. It stores the new helper in the static
     * field.
     */
    private DBManager(Context context, String dbName) {
        dbHelper = new DataBaseHelper(context, dbName);
    }

    /**
     * Creates the object lazily on the first call. Example: getInstance(a, "x.db") followed by
     * getInstance(b, "y.db") returns the same object, and the helper is still the one built from a
     * and "x.db"; setContext is the way to swap the helper.
     */
    public static DBManager getInstance(Context context, String dbName) {
        if (instance == null) {
            instance = new DBManager(context, dbName);
        }

        return instance;
    }

    /**
     * Builds a fresh helper from the given context and name and makes every later call on the
     * shared object use it. The object itself stays the same.
     */
    public void setContext(Context context, String dbName) {
        dbHelper = null;
        dbHelper = new DataBaseHelper(context, dbName);
    }


    /**
     * Delegates to the helper and turns its checked IOException into an unchecked Error. A failure
     * here is therefore not caught by the SQLiteException handlers used elsewhere and reaches the
     * caller.
     */
    public void CreateDataBase(String dbName) {
        try {
            dbHelper.createDataBase(dbName);
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
    }

    /**
     * Records a station search as the newest entry. Any existing row for the same station id is
     * deleted first, so a repeated search leaves one row with a fresh, higher rowid, which
     * getStationSearchList returns first. The delete's own result is ignored.
     */
    public boolean insertStationSearch(SearchStationResult searchStationResult) {
        deleteStationSearch(searchStationResult.stationId);

        boolean isSuccess = false;
        String sql = "INSERT INTO recent_station_search(station_id,station_num,station_name, latitude, longitude) "
                + "VALUES(?, ?, ?, ?, ?);";
        // Every value is bound as text through String.valueOf, so a null field object becomes the
        // four-character string "null" rather than SQL NULL.
        String[] bindArgs = {String.valueOf(searchStationResult.stationId), String.valueOf(searchStationResult.stationNum),
                String.valueOf(searchStationResult.stationName), String.valueOf(searchStationResult.latitude),
                String.valueOf(searchStationResult.longitude)};

        SQLiteDatabase db = null;

        try {
            // Opens a new read-write connection for this one insert. The finally block closes it
            // whether or not execSQL threw.
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");
            db.execSQL(sql, bindArgs);
            isSuccess = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }

    /**
     * Removes every recent-search row with this station id. True means the statement ran, not that
     * a row existed, because execSQL reports no row count.
     */
    public boolean deleteStationSearch(String stationId) {
        boolean isSuccess = false;
        String sql = "Delete From recent_station_search WHERE station_id=?;";
        String[] bindArgs = {String.valueOf(stationId)};

        SQLiteDatabase db = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");
            db.execSQL(sql, bindArgs);
            isSuccess = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }

    /**
     * Returns the recent station searches newest first. The list is empty when the table has no
     * rows, is missing, or the query throws SQLiteException.
     */
    public ArrayList<SearchStationResult> getStationSearchList() {
        ArrayList<SearchStationResult> list = new ArrayList<SearchStationResult>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            // _ROWID_ grows with each insert, so descending order lists the latest insert first.
            // Example: searching A, then B, then A again leaves B with rowid 2 and A with rowid 3,
            // which are read back as [A, B].
            String sql = "Select * FROM recent_station_search ORDER BY _ROWID_ desc";
            cursor = db.rawQuery(sql, null);

            // 데이터가 있으면
            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Columns are read by position, so the table's column order must match the
                    // order of the constructor's arguments used here.
                    list.add(new SearchStationResult(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4)));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // The nested finally closes the cursor before the connection, and still closes the
            // connection if closing the cursor throws.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }

        }

        return list;
    }

    /**
     * Same newest-entry pattern as insertStationSearch, applied to routes. The old row for the
     * route id is removed so the re-inserted one sorts first in getRouteSearchList.
     */
    public boolean insertRouteSearch(SearchRouteResult searchRouteResult) {
        deleteRouteSearch(searchRouteResult.routeId);

        boolean isSuccess = false;
        String sql = "INSERT INTO recent_route_search( route_id, route_num) VALUES"
                + "(?, ?);";
        // Only the id and the number are stored. getRouteSearchList rebuilds each
        // SearchRouteResult from those two columns in this order.
        String[] bindArgs = {String.valueOf(searchRouteResult.routeId), String.valueOf(searchRouteResult.routeNum)};
        SQLiteDatabase db = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");
            db.execSQL(sql, bindArgs);
            isSuccess = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }

    /**
     * Deletes all recent-search rows for the route id. It returns true whenever the statement
     * executes, even if no row matched.
     */
    public boolean deleteRouteSearch(String routeId) {
        boolean isSuccess = false;

        String sql = "Delete From recent_route_search WHERE route_id = ?;";
        String[] bindArgs = {String.valueOf(routeId)};
        SQLiteDatabase db = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");
            db.execSQL(sql, bindArgs);
            isSuccess = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }

    /**
     * Returns route searches newest first by rowid, each built from the first two columns. The
     * list is empty when there are no rows or a SQLiteException occurs.
     */
    public ArrayList<SearchRouteResult> getRouteSearchList() {
        ArrayList<SearchRouteResult> list = new ArrayList<SearchRouteResult>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            String sql = "SELECT * FROM recent_route_search ORDER BY _ROWID_ desc;";
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new SearchRouteResult(cursor.getString(0),
                            cursor.getString(1)));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }

        }

        return list;
    }

    /**
     * Accepts an optional leading minus, one or more digits, and an optional fraction that has at
     * least one digit after the dot. Examples: "42" and "-3.5" match, while ".5", "1." and "" do
     * not. A null argument throws NullPointerException.
     */
    public boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Caches one Route as JSON, keyed by its route id. The table check, the optional create and
     * the write all share one connection. The method returns true even when a step failed, because
     * every failure is only printed.
     */
    public boolean addCacheRouteDetail(Route route) {

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            // 캐시 테이블이 없으면 만든다
            try {
                // sqlite_master lists the database's tables. An empty result means the cache table
                // does not exist yet and must be created before the insert.
                String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_route_detail_tbl';";
                cursor = db.rawQuery(sql, null);


                if (cursor == null || cursor.getCount() <= 0) {
                    String createSql = "CREATE TABLE cache_route_detail_tbl("
                            + "route_id TEXT NOT NULL PRIMARY KEY, " + "search_route_detail_json TEXT NOT NULL);";

                    db.execSQL(createSql);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed here, before the insert runs on the same connection.
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                // route_id is the primary key, so INSERT OR REPLACE keeps one row per route.
                // Caching the same route id again overwrites the stored JSON instead of failing on
                // the duplicate key.
                String sql = "INSERT OR REPLACE INTO cache_route_detail_tbl VALUES"
                        + "(" + "?" + ", " + "?" + " );";

                // Gson serializes the Route's fields by reflection. getCacheRouteDetail parses the
                // string back into a Route with Gson, so the two stay in step only while both use
                // the same Route type.
                Gson gson = new Gson();
                String routeInfoJSon = gson.toJson(route);
                String[] paramArgs = {String.valueOf(route.routeId), routeInfoJSon};
                db.execSQL(sql, paramArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    /**
     * Looks up the cached Route for a route id in three phases: make sure the table exists, read
     * the JSON text, then parse it.
     */
    public Route getCacheRouteDetail(String routeId) {
        Route result = null;
        String json = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            // Opened read-write because the table may need to be created. Doing this first keeps
            // the later read-only query from failing on a missing table.
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_route_detail_tbl';";
            cursor = db.rawQuery(sql, null);


            if (cursor == null || cursor.getCount() <= 0) {
                String createSql = "CREATE TABLE cache_route_detail_tbl("
                        + "route_id TEXT NOT NULL PRIMARY KEY, " + "search_route_detail_json TEXT NOT NULL);";

                db.execSQL(createSql);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }

        }

        // db and cursor are reused after the first connection has been closed. A new read-only
        // connection is opened just for the lookup.
        try {
            String strSQL = "SELECT * FROM cache_route_detail_tbl"
                    + " WHERE route_id = ?"
                    + ";";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            // Passing routeId as a bind argument keeps quote characters in it from changing the
            // SQL.
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(routeId)});

            // Reads column 1, the JSON text, from the matching row. With no match, json keeps its
            // empty initial value.
            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                json = cursor.getString(1);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {

                if (db != null) {
                    db.close();
                }
            }
        }

        // On a miss, the empty json string still reaches Gson. Any exception while parsing is
        // printed and leaves result null, so callers must handle a null return.
        try {

            // The anonymous TypeToken subclass captures the Type for Route. Route is not generic,
            // so this resolves to the same type as Route.class.
            Type listType = new TypeToken<Route>() {
            }.getType();
            result = new Gson().fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Caches a list of route search results as one JSON string under the search keyword. The
     * keyword is the primary key, so a new list for the same keyword replaces the old one. The
     * method returns true in every case.
     */
    public boolean addCacheSearchRouteInfo(String keyward, ArrayList<SearchRouteResult> items) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            // 캐시 테이블이 없으면 만든다
            try {
                String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_search_route_tbl';";
                cursor = db.rawQuery(sql, null);

                if (cursor == null || cursor.getCount() <= 0) {
                    String createSql = "CREATE TABLE cache_search_route_tbl("
                            + "keyward TEXT NOT NULL PRIMARY KEY, " + "search_route_info_json TEXT NOT NULL);";

                    db.execSQL(createSql);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                String sql = "INSERT OR REPLACE INTO cache_search_route_tbl VALUES"
                        + "(" + "?" + ", " + "?" + " );";

                // makeJSon produces the stored text and getCacheSearchRouteInfo decodes it with
                // getListFromJSonObject, so both must agree on the format.
                String routeInfoJSon = SearchRouteResult.makeJSon(items);
                String[] paramArgs = {String.valueOf(keyward), routeInfoJSon};
                db.execSQL(sql, paramArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }


    /**
     * Returns the cached route search results for a keyword. It follows the same ensure-table,
     * read and parse phases as getCacheRouteDetail.
     */
    public ArrayList<SearchRouteResult> getCacheSearchRouteInfo(String keyward) {
        ArrayList<SearchRouteResult> result = new ArrayList<SearchRouteResult>();
        String json = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_search_route_tbl';";
            cursor = db.rawQuery(sql, null);

            if (cursor == null || cursor.getCount() <= 0) {
                String createSql = "CREATE TABLE cache_search_route_tbl("
                        + "keyward TEXT NOT NULL PRIMARY KEY, " + "search_route_info_json TEXT NOT NULL);";

                db.execSQL(createSql);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }

        }


        try {
            String strSQL = "SELECT * FROM cache_search_route_tbl"
                    + " WHERE keyward = ?"
                    + ";";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(keyward)});

            // 데이터가 있으면
            if (cursor.moveToFirst()) {
                if (cursor != null && cursor.getCount() > 0) {
                    json = cursor.getString(1);
                } else
                    result = null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        try {
            // result is overwritten by whatever the parser returns for json. If the parser throws,
            // the method returns the value result held before.
            result = SearchRouteResult.getListFromJSonObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Station counterpart of addCacheSearchRouteInfo. It keeps one JSON row per keyword in
     * cache_search_station_tbl, overwrites it on repeat, and always returns true.
     */
    public boolean addCacheSearchStationInfo(String keyward, ArrayList<SearchStationResult> items) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            // 캐시 테이블이 없으면 만든다
            try {
                String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_search_station_tbl';";
                cursor = db.rawQuery(sql, null);

                if (cursor == null || cursor.getCount() <= 0) {
                    String createSql = "CREATE TABLE cache_search_station_tbl("
                            + "keyward TEXT NOT NULL PRIMARY KEY, " + "search_station_info_json TEXT NOT NULL);";

                    db.execSQL(createSql);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                String sql = "INSERT OR REPLACE INTO cache_search_station_tbl VALUES"
                        + "(" + "?" + ", " + "?" + " );";

                String stationInfoJSon = SearchStationResult.makeJSon(items);
                String[] paramArgs = {String.valueOf(keyward), stationInfoJSon};
                db.execSQL(sql, paramArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }


    /**
     * Station counterpart of getCacheSearchRouteInfo. The keyword must equal the stored key
     * exactly, including letter case, because the lookup is a plain = comparison under SQLite's
     * default binary text comparison.
     */
    public ArrayList<SearchStationResult> getCacheSearchStationInfo(String keyward) {
        ArrayList<SearchStationResult> result = new ArrayList<SearchStationResult>();
        String json = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_search_station_tbl';";
            cursor = db.rawQuery(sql, null);

            if (cursor == null || cursor.getCount() <= 0) {
                String createSql = "CREATE TABLE cache_search_station_tbl("
                        + "keyward TEXT NOT NULL PRIMARY KEY, " + "search_station_info_json TEXT NOT NULL);";

                db.execSQL(createSql);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }

        }

        try {
            String strSQL = "SELECT * FROM cache_search_station_tbl"
                    + " WHERE keyward = ?"
                    + ";";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(keyward)});

            // 데이터가 있으면
            if (cursor.moveToFirst()) {
                if (cursor != null && cursor.getCount() > 0) {
                    json = cursor.getString(1);
                } else
                    result = null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        try {
            // Parsing errors are printed and leave the empty list created at the start.
            result = SearchStationResult.getListFromJSonObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Caches a list of route info entries under a route id in cache_route_tbl, replacing any
     * earlier list for that id. It always returns true.
     */
    public boolean addCacheRouteInfo(String routeId, ArrayList<RouteInfoResult> items) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            // 캐시 테이블이 없으면 만든다
            try {
                String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_route_tbl';";
                cursor = db.rawQuery(sql, null);

                if (cursor == null || cursor.getCount() <= 0) {
                    String createSql = "CREATE TABLE cache_route_tbl("
                            + "route_id TEXT NOT NULL PRIMARY KEY, " + "route_info_json TEXT NOT NULL);";

                    db.execSQL(createSql);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                String sql = "INSERT OR REPLACE INTO cache_route_tbl VALUES"
                        + "(" + "?" + ", " + "?" + " );";

                String routeInfoJSon = RouteInfoResult.makeJSon(items);
                String[] paramArgs = {String.valueOf(routeId), routeInfoJSon};
                db.execSQL(sql, paramArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    /**
     * Reads back the list stored by addCacheRouteInfo for a route id. The table is created first
     * if needed, so the read-only query can run.
     */
    public ArrayList<RouteInfoResult> getCacheRouteInfo(String routeId) {
        ArrayList<RouteInfoResult> result = new ArrayList<RouteInfoResult>();
        String json = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_route_tbl';";
            cursor = db.rawQuery(sql, null);

            if (cursor == null || cursor.getCount() <= 0) {
                String createSql = "CREATE TABLE cache_route_tbl("
                        + "route_id TEXT NOT NULL PRIMARY KEY, " + "route_info_json TEXT NOT NULL);";

                db.execSQL(createSql);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }

        }

        try {
            String strSQL = "SELECT * FROM cache_route_tbl"
                    + " WHERE route_id = ?"
                    + ";";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(routeId)});

            // 데이터가 있으면
            if (cursor.moveToFirst()) {
                if (cursor != null && cursor.getCount() > 0) {
                    json = cursor.getString(1);
                } else
                    result = null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        try {
            // On a miss the parser receives the empty string. If the parser throws, the initial
            // empty list is returned.
            result = RouteInfoResult.getListFromJSonObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Caches a list of station info entries under a station id in cache_station_tbl, one row per
     * id, replaced on repeat. It always returns true.
     */
    public boolean addCacheStationInfo(String stationId, ArrayList<StationInfoResult> items) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            // 캐시 테이블이 없으면 만든다
            try {
                String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_station_tbl';";
                cursor = db.rawQuery(sql, null);

                if (cursor == null || cursor.getCount() <= 0) {
                    String createSql = "CREATE TABLE cache_station_tbl("
                            + "station_id TEXT NOT NULL PRIMARY KEY, " + "station_info_json TEXT NOT NULL);";

                    db.execSQL(createSql);
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                String sql = "INSERT OR REPLACE INTO cache_station_tbl VALUES"
                        + "(" + "?" + ", " + "?" + " );";

                String stationInfoJSon = StationInfoResult.makeJSon(items);
                String[] paramArgs = {String.valueOf(stationId), stationInfoJSon};
                db.execSQL(sql, paramArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Returns the cached station info list for a station id, using the same ensure-table, read and
     * parse steps as the other cache readers.
     */
    public ArrayList<StationInfoResult> getCacheStationInfo(String stationId) {
        ArrayList<StationInfoResult> result = new ArrayList<StationInfoResult>();
        String json = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='cache_station_tbl';";
            cursor = db.rawQuery(sql, null);

            if (cursor == null || cursor.getCount() <= 0) {
                String createSql = "CREATE TABLE cache_station_tbl("
                        + "station_id TEXT NOT NULL PRIMARY KEY, " + "station_info_json TEXT NOT NULL);";

                db.execSQL(createSql);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }

        }

        try {
            String strSQL = "SELECT * FROM cache_station_tbl"
                    + " WHERE station_id = ?"
                    + ";";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(stationId)});

            // 데이터가 있으면
            if (cursor.moveToFirst()) {
                if (cursor != null && cursor.getCount() > 0) {
                    json = cursor.getString(1);
                } else {
                    cursor.close();
                    db.close();

                    return null;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        try {
            // A miss passes the empty json string on to the parser. A parser exception is printed,
            // and the empty list from the start is returned.
            result = StationInfoResult.getListFromJSonObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Empties the five cache tables and the three recent-search tables, but leaves the favourite
     * tables untouched. Rows are deleted while the tables themselves remain. Always returns true.
     */
    public boolean deleteCache() {
        SQLiteDatabase db = null;

        try {
            // If opening throws, db stays null and the first execSQL raises NullPointerException.
            // The inner catches match only SQLException, so the outer catch ends the sequence.
            try {
                db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                // Each DELETE has its own try, so a table that does not exist yet, such as a cache
                // table that was never written, skips only that one statement. SQLiteException is
                // a subclass of the caught SQLException.
                String deleteSQL = "DELETE FROM cache_route_tbl;";
                db.execSQL(deleteSQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String deleteSQL = "DELETE FROM cache_station_tbl;";
                db.execSQL(deleteSQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String deleteSQL = "DELETE FROM recent_route_search;";
                db.execSQL(deleteSQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String deleteSQL = "DELETE FROM recent_route_station_search;";
                db.execSQL(deleteSQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String deleteSQL = "DELETE FROM recent_station_search;";
                db.execSQL(deleteSQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String deleteSQL = "DELETE FROM cache_search_route_tbl;";
                db.execSQL(deleteSQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String deleteSQL = "DELETE FROM cache_search_station_tbl;";
                db.execSQL(deleteSQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String deleteSQL = "DELETE FROM cache_route_detail_tbl;";
                db.execSQL(deleteSQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }


    /**
     * Builds one flat list for display: route-station favourites, then route favourites, then
     * station favourites. Each group is preceded by a header item, and the group is left out
     * entirely, header included, when it is empty. Example: two route-station favourites and one
     * station favourite give five items: a header, two entries, a header, one entry.
     */
    public ArrayList<FavoriteResult> getPersonalFavoriteList() {
        ArrayList<FavoriteResult> list = new ArrayList<FavoriteResult>();

        ArrayList<FavoriteResult> personalRouteStationList = getPersonalRouteStationFavoriteList();

        if (personalRouteStationList.size() > 0) {
            FavoriteResult header = new FavoriteResult(BusConstants.FavoriteType.FAVORITE_ROUTE_STATION_HEADER, "버스&정류소");
            list.add(header);
            list.addAll(personalRouteStationList);
        }

        ArrayList<FavoriteResult> personalRouteList = getPersonalRouteFavoriteList();

        if (personalRouteList.size() > 0) {
            FavoriteResult header = new FavoriteResult(BusConstants.FavoriteType.FAVORITE_ROUTE_HEADER, "버스");
            list.add(header);
            list.addAll(personalRouteList);
        }

        ArrayList<FavoriteResult> personalStationList = getPersonalStationFavoriteList();
        if (personalStationList.size() > 0) {
            FavoriteResult header = new FavoriteResult(BusConstants.FavoriteType.FAVORITE_STATION_HEADER, "정류소");
            list.add(header);
            list.addAll(personalStationList);
        }

        return list;
    }


    /**
     * Reads every route favourite into a FAVORITE_ROUTE item using the first three columns. There
     * is no ORDER BY, so the order is whatever SQLite returns.
     */
    public ArrayList<FavoriteResult> getPersonalRouteFavoriteList() {
        ArrayList<FavoriteResult> list = new ArrayList<FavoriteResult>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");

            String sql = "SELECT * FROM favorite_route_tbl;";
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new FavoriteResult(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            BusConstants.FavoriteType.FAVORITE_ROUTE));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return list;
    }

    /**
     * Builds station favourites from the first six columns of each row. No order is specified, so
     * the order depends on SQLite.
     */
    public ArrayList<FavoriteResult> getPersonalStationFavoriteList() {
        ArrayList<FavoriteResult> list = new ArrayList<FavoriteResult>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");

            String sql = "SELECT * FROM favorite_station_tbl;";
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new FavoriteResult(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            BusConstants.FavoriteType.FAVORITE_STATION));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return list;
    }

    /**
     * Builds route-station favourites by position from the first ten columns, so the table's
     * column order must match this constructor's parameters.
     */
    public ArrayList<FavoriteResult> getPersonalRouteStationFavoriteList() {
        ArrayList<FavoriteResult> list = new ArrayList<FavoriteResult>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");

            String sql = "SELECT * FROM favorite_route_station_tbl;";
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new FavoriteResult(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            BusConstants.FavoriteType.FAVORITE_ROUTE_STATION));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return list;
    }

    /**
     * Overload taking a route id. It returns only the third column of each favourite row on that
     * route, and is empty when nothing matches or the query fails.
     */
    public ArrayList<String> getPersonalRouteStationFavoriteList(String routeId) {
        ArrayList<String> list = new ArrayList<String>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM favorite_route_station_tbl"
                    + " WHERE route_id = ?"
                    + ";";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(routeId)});

            // 데이터가 있으면
            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(2));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return list;
    }


    /**
     * Adds a route favourite without a description. SQLiteDatabase.insert returns -1 instead of
     * throwing when an insert fails, and that is mapped to false.
     */
    public boolean insertPersonalRouteFavorite(String routeId, String routeNum) {
        boolean isSuccess = false;

        SQLiteDatabase db = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            ContentValues values = new ContentValues();
            values.put("route_id", routeId);
            values.put("route_num", routeNum);

            if (db.insert("favorite_route_tbl", null, values) != -1) {
                isSuccess = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }


    /**
     * Adds a station favourite with its coordinates stored as given. It returns false when insert
     * reports -1 or when opening the database throws SQLiteException.
     */
    public boolean insertPersonalStationFavorite(String stationId, String stationNum, String stationName, String latitude, String longitude) {
        boolean isSuccess = false;

        SQLiteDatabase db = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            ContentValues values = new ContentValues();
            values.put("station_id", stationId);
            values.put("station_num", stationNum);
            values.put("station_name", stationName);
            values.put("latitude", latitude);
            values.put("longitude", longitude);

            if (db.insert("favorite_station_tbl", null, values) != -1) {
                isSuccess = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }


    /**
     * Adds a route-station favourite from separate fields. Success is judged by insert's returned
     * row id, where -1 means failure.
     */
    public boolean insertPersonalRouteStationFavorite(String routeId, String routeNum, String stationId, String stationNum, String stationName,
                                                      String latitude, String longitude, String lineId, String bstopId) {
        boolean isSuccess = false;

        SQLiteDatabase db = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            ContentValues values = new ContentValues();
            values.put("route_id", routeId);
            values.put("route_num", routeNum);
            values.put("station_id", stationId);
            values.put("station_num", stationNum);
            values.put("station_name", stationName);
            values.put("latitude", latitude);
            values.put("longitude", longitude);

            // line_id and bstop_id are written only when both are non-null. If either is missing,
            // neither column is set and the row takes the table's defaults for them.
            if (lineId != null && bstopId != null) {
                values.put("line_id", lineId);
                values.put("bstop_id", bstopId);
            }

            if (db.insert("favorite_route_station_tbl", null, values) != -1) {
                isSuccess = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }

    /**
     * Takes the route part from stationInfoResult and the station part from stationResult. This
     * overload never sets line_id or bstop_id.
     */
    public boolean insertPersonalRouteStationFavorite(SearchStationResult stationResult, StationInfoResult stationInfoResult) {
        boolean isSuccess = false;

        SQLiteDatabase db = null;

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            ContentValues values = new ContentValues();
            values.put("route_id", stationInfoResult.routeId);
            values.put("route_num", stationInfoResult.routeNum);
            values.put("station_id", stationResult.stationId);
            values.put("station_num", stationResult.stationNum);
            values.put("station_name", stationResult.stationName);
            values.put("latitude", stationResult.latitude);
            values.put("longitude", stationResult.longitude);

            if (db.insert("favorite_route_station_tbl", null, values) != -1) {
                isSuccess = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }


    /**
     * Rewrites the whole route favourite table from the list. Every row is deleted, then each
     * non-null item is inserted in list order. The steps are not wrapped in a transaction, so an
     * exception part way through leaves only the rows inserted so far.
     */
    public boolean replacePersonalRouteFavorite(ArrayList<FavoriteResult> list) {
        boolean isSuccess = false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            String deleteSQL = "DELETE FROM favorite_route_tbl;";
            db.execSQL(deleteSQL);

            // isSuccess reflects only the last non-null item. Example: three items whose second
            // insert fails still return true, while an empty list empties the table and returns
            // false.
            for (FavoriteResult item : list) {
                if (item != null) {
                    ContentValues values = new ContentValues();
                    values.put("route_id", item.routeId);
                    values.put("route_num", item.routeNum);
                    values.put("description", item.description);

                    if (db.insert("favorite_route_tbl", null, values) != -1) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                }
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }

    /**
     * Same delete-then-reinsert rewrite for station favourites, including each item's description.
     */
    public boolean replacePersonalStationFavorite(ArrayList<FavoriteResult> list) {
        boolean isSuccess = false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            String deleteSQL = "DELETE FROM favorite_station_tbl;";
            db.execSQL(deleteSQL);

            // As in the route version, the return value follows the last non-null item's insert.
            // An empty or all-null list clears the table and yields false.
            for (FavoriteResult item : list) {
                if (item != null) {
                    ContentValues values = new ContentValues();
                    values.put("station_id", item.stationId);
                    values.put("station_name", item.stationName);
                    values.put("station_num", item.stationNum);
                    values.put("latitude", item.latitude);
                    values.put("longitude", item.longitude);
                    values.put("description", item.description);

                    if (db.insert("favorite_station_tbl", null, values) != -1) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                }
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }

    /**
     * Delete-then-reinsert rewrite of the route-station favourites. line_id and bstop_id are
     * copied only when both are present on the item.
     */
    public boolean replacePersonalRouteStationFavorite(ArrayList<FavoriteResult> list) {
        boolean isSuccess = false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            String deleteSQL = "DELETE FROM favorite_route_station_tbl;";
            db.execSQL(deleteSQL);

            for (FavoriteResult item : list) {
                if (item != null) {
                    ContentValues values = new ContentValues();
                    values.put("route_id", item.routeId);
                    values.put("route_num", item.routeNum);
                    values.put("station_id", item.stationId);
                    values.put("station_num", item.stationNum);
                    values.put("station_name", item.stationName);
                    values.put("latitude", item.latitude);
                    values.put("longitude", item.longitude);

                    if (item.lineId != null && item.bStopId != null) {
                        values.put("line_id", item.lineId);
                        values.put("bstop_id", item.bStopId);
                    }

                    values.put("description", item.description);

                    if (db.insert("favorite_route_station_tbl", null, values) != -1) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                }
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isSuccess;
    }

    /**
     * Deletes the route favourite with this id. It always returns true, whether or not a row
     * matched or a SQLiteException was printed.
     */
    public boolean deletePersonalRouteFavorite(String routeId) {
        SQLiteDatabase db = null;

        String sql = "DELETE FROM favorite_route_tbl"
                + " WHERE route_id = ?;";
        String[] bindArgs = {String.valueOf(routeId)};

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");
            db.execSQL(sql, bindArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }


    /**
     * Same for station favourites: every row with the station id is removed, and the result is
     * always true.
     */
    public boolean deletePersonalStationFavorite(String stationId) {
        SQLiteDatabase db = null;

        String sql = "DELETE FROM favorite_station_tbl"
                + " WHERE station_id = ?;";
        String[] bindArgs = {String.valueOf(stationId)};

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            db.execSQL(sql, bindArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    /**
     * Matches on both route id and station id, so only that pair is removed. Other favourites for
     * the same route or the same station remain.
     */
    public boolean deletePersonalRouteStationFavorite(String routeId, String stationId) {
        SQLiteDatabase db = null;

        String sql = "DELETE FROM favorite_route_station_tbl"
                + " WHERE route_id = ?"
                + " AND station_id = ?;";
        String[] bindArgs = {String.valueOf(routeId), String.valueOf(stationId)};

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            db.execSQL(sql, bindArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }


    /**
     * Sets the description on every route favourite row with this id and returns true regardless
     * of matches or errors. A null description is stored as the text "null" because of
     * String.valueOf.
     */
    public boolean updatePersonalRouteFavorite(String routeId, String description) {
        SQLiteDatabase db = null;

        String sql = "UPDATE favorite_route_tbl"
                + " SET description = ? WHERE route_id = ?;";
        String[] bindArgs = {String.valueOf(description), String.valueOf(routeId)};

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            db.execSQL(sql, bindArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    /**
     * Station counterpart of updatePersonalRouteFavorite, with the same always-true result and the
     * same "null" text for a null description.
     */
    public boolean updatePersonalStationFavorite(String stationId, String description) {
        SQLiteDatabase db = null;

        String sql = "UPDATE favorite_station_tbl"
                + " SET description = ? WHERE station_id = ?;";
        String[] bindArgs = {String.valueOf(description), String.valueOf(stationId)};

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            db.execSQL(sql, bindArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    /**
     * Fills in line_id and bstop_id for the favourite matching the item's route and station ids. A
     * null lineId or bStopId is written as the text "null", not as SQL NULL.
     */
    public boolean updatePersonalRouteStationFavorite(FavoriteResult item) {
        SQLiteDatabase db = null;

        String sql = "UPDATE favorite_route_station_tbl"
                + " SET line_id = ?, bstop_id = ?"
                + " WHERE route_id = ? AND station_id = ?;";
        String[] bindArgs = {String.valueOf(item.lineId), String.valueOf(item.bStopId),
                String.valueOf(item.routeId), String.valueOf(item.stationId)};

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            db.execSQL(sql, bindArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    /**
     * Updates only the description of the route-station pair and leaves the other columns
     * unchanged.
     */
    public boolean updatePersonalRouteStationFavorite(String routeId, String stationId, String description) {
        SQLiteDatabase db = null;

        String sql = "UPDATE favorite_route_station_tbl"
                + " SET description = ? WHERE route_id = ?" +
                " AND station_id = ?;";
        String[] bindArgs = {String.valueOf(description), String.valueOf(routeId), String.valueOf(stationId)};

        try {
            db = dbHelper.openReadWriteDataBase("BusanPersonalData.db");

            db.execSQL(sql, bindArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }


    /**
     * True when at least one route favourite has this id. False when nothing matches, the table is
     * missing, or any SQLiteException occurs.
     */
    public boolean isExistPersonalRouteFavorite(String routeId) {
        boolean result = false;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM favorite_route_tbl"
                    + " WHERE route_id = ?"
                    + ";";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(routeId)});

            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return result;
    }


    /**
     * Same existence test on favorite_station_tbl, by station id.
     */
    public boolean isExistPersonalStationFavorite(String stationId) {
        boolean result = false;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM favorite_station_tbl"
                    + " WHERE station_id = ?;";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(stationId)});

            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return result;
    }


    /**
     * True only when a favourite exists for this exact route and station pair.
     */
    public boolean isExistPersonalRouteStationFavorite(String routeId, String stationId) {
        boolean result = false;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM favorite_route_station_tbl"
                    + " WHERE route_id = ?"
                    + " AND station_id = ?;";

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(routeId), String.valueOf(stationId)});

            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return result;
    }


    /**
     * COUNT(*) always yields exactly one row, so the single moveToNext after repositioning reads
     * the count. 0 is returned when the query fails, for example when the table is missing.
     */
    public int getPersonalRouteStationFavoriteCount() {
        int result = 0;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = dbHelper.openReadOnlyDataBase("BusanPersonalData.db");

            String sql = "SELECT COUNT(*) FROM favorite_route_station_tbl;";
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst() && cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                if (cursor.moveToNext()) {
                    result = cursor.getInt(0);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }

            }
        }

        return result;
    }
}
