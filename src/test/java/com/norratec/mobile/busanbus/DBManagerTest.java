/*
 * Checks the personal database's rules on a fresh copy from the assets. Repeated recent searches
 * move to the top instead of repeating, and replaced favourite lists keep their order. Cached
 * lists and route details come back as stored, and deleteCache empties searches and caches but
 * keeps favourites. The base class clears the DBManager singleton before each test, and JUnit runs
 * that superclass @Before ahead of this class's own.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norratec.mobile.busanbus.constants.BusConstants.FavoriteType;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.entity.RouteInfoResult.ROUTE_INFO_RESULT_DIR;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;
import com.norratec.mobile.busanbus.entity.SearchStationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The personal database's rules, on the database copied from the assets. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest extends AppTestSupport {

    private DBManager db;

    @Before
    public void copyDatabase() {
        // Builds a new DBManager for this test's application, since the base class has just
        // cleared the old one, then copies the database from the assets.
        db = DBManager.getInstance(RuntimeEnvironment.getApplication(), "BusanPersonalData.db");
        db.CreateDataBase("BusanPersonalData.db");
    }

    @Test
    public void repeatedRecentSearchMovesToTop() {
        db.insertStationSearch(new SearchStationResult("1", "05707", "서면역", "129.05", "35.15"));
        db.insertStationSearch(new SearchStationResult("2", "03001", "부산역", "129.04", "35.11"));
        // Station 1 is searched again: the list keeps two rows with it first, not three.
        db.insertStationSearch(new SearchStationResult("1", "05707", "서면역", "129.05", "35.15"));
        ArrayList<SearchStationResult> stations = db.getStationSearchList();
        assertEquals(2, stations.size());
        assertEquals("1", stations.get(0).stationId);
        // The fifth constructor argument comes back as longitude and the fourth as latitude, as
        // the cache test checks too.
        assertEquals("35.15", stations.get(0).longitude);

        db.insertRouteSearch(new SearchRouteResult("10", "10"));
        db.insertRouteSearch(new SearchRouteResult("86", "86"));
        db.insertRouteSearch(new SearchRouteResult("10", "10"));
        // The same rule holds for routes: 10, searched again after 86, ends first.
        assertEquals(Arrays.asList("10", "86"), Arrays.asList(db.getRouteSearchList().get(0).routeId, db.getRouteSearchList().get(1).routeId));
    }

    @Test
    public void replaceFavoritesKeepsListOrder() {
        // 86 is saved before 10 and read back first, so list order, not id order, decides the
        // stored order. A null description is accepted.
        db.replacePersonalRouteFavorite(new ArrayList<>(Arrays.asList(
                new FavoriteResult("86", "86", "b", FavoriteType.FAVORITE_ROUTE),
                new FavoriteResult("10", "10", null, FavoriteType.FAVORITE_ROUTE))));
        ArrayList<FavoriteResult> routes = db.getPersonalRouteFavoriteList();
        assertEquals("86", routes.get(0).routeId);
        assertEquals("b", routes.get(0).description);
        assertEquals("10", routes.get(1).routeId);

        // The second row has no line id, stop id or description, while the first keeps its bStopId
        // "B".
        db.replacePersonalRouteStationFavorite(new ArrayList<>(Arrays.asList(
                new FavoriteResult("86", "86", "s2", "2", "부산역", "129.04", "35.11", "L", "B", "d", FavoriteType.FAVORITE_ROUTE_STATION),
                new FavoriteResult("10", "10", "s1", "1", "서면역", "129.05", "35.15", null, null, null, FavoriteType.FAVORITE_ROUTE_STATION))));
        ArrayList<FavoriteResult> routeStations = db.getPersonalRouteStationFavoriteList();
        assertEquals("s2", routeStations.get(0).stationId);
        assertEquals("B", routeStations.get(0).bStopId);
        assertEquals("s1", routeStations.get(1).stationId);
    }

    @Test
    public void cachesRoundTripThroughJson() {
        db.addCacheSearchStationInfo("서면", new ArrayList<>(Arrays.asList(new SearchStationResult("1", "05707", "서면역", "129.05", "35.15"))));
        SearchStationResult station = db.getCacheSearchStationInfo("서면").get(0);
        assertEquals("서면역", station.stationName);
        assertEquals("129.05", station.latitude);
        // A search word that was never cached gives null, not an empty list.
        assertNull(db.getCacheSearchStationInfo("해운대"));

        RouteInfoResult stop = new RouteInfoResult(3, "s1", "서면역", "05707", "129.05", "35.15", true, ROUTE_INFO_RESULT_DIR.TURN, false, "L", "B");
        db.addCacheRouteInfo("10", new ArrayList<>(Arrays.asList(stop)));
        // The direction enum and the stop id come back unchanged, and isRoute reads back false.
        RouteInfoResult cached = db.getCacheRouteInfo("10").get(0);
        assertEquals(ROUTE_INFO_RESULT_DIR.TURN, cached.dir);
        assertEquals("B", cached.bStopId);
        assertFalse(cached.isRoute);

        Route route = new Route();
        route.routeId = "10";
        route.routeNum = "10";
        route.startLocation = "부산역";
        db.addCacheRouteDetail(route);
        // A route detail is looked up by its routeId.
        assertEquals("부산역", db.getCacheRouteDetail("10").startLocation);
    }

    @Test
    public void deleteCacheLeavesFavorites() {
        // Adds one favourite of each kind, one recent search and one cached search, so the
        // deletion is checked on both sides.
        db.insertPersonalRouteFavorite("10", "10");
        db.insertPersonalStationFavorite("1", "05707", "서면역", "129.05", "35.15");
        db.insertStationSearch(new SearchStationResult("1", "05707", "서면역", "129.05", "35.15"));
        db.addCacheSearchRouteInfo("10", new ArrayList<>(Arrays.asList(new SearchRouteResult("10", "10"))));

        // This is the call MainActivity makes once on first launch; it reports success with true.
        assertTrue(db.deleteCache());

        assertTrue(db.getStationSearchList().isEmpty());
        assertNull(db.getCacheSearchRouteInfo("10"));
        assertTrue(db.isExistPersonalRouteFavorite("10"));
        assertTrue(db.isExistPersonalStationFavorite("1"));
    }
}
