/*
 * Exercises the route screen against the test server. It lists a route's stops with direction and
 * live-bus flags, turns a long press into a favorite with a cap of seven, and recovers its header
 * after being opened with the network down. On a tap it either opens a stop's station screen or
 * fills that stop's row with arrivals. Each test opens the screen through
 * changeToRouteInfoFragment and reads rows straight from the list's adapter.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RouteInfoTest extends AppTestSupport {

    /** Opens a route's screen and waits until its header and stops carry the live line ids. */
    private static ListView openRoute(MainActivity activity, String routeId, String routeNum, int rows) {
        activity.changeToRouteInfoFragment(routeId, routeNum);
        waitFor("the route screen", () -> activity.findViewById(R.id.listView_route_info) != null);
        ListView list = activity.findViewById(R.id.listView_route_info);
        // rows counts the header at position 0 too, so route 10's four stops give 5. Checking
        // lineId on the last row waits for the live ids, not only for the row count.
        waitFor("the live stops", () -> list.getAdapter().getCount() == rows
                && ((RouteInfoResult) list.getAdapter().getItem(rows - 1)).lineId != null);
        return list;
    }

    @Test
    public void routeInfoListsStopsWithBusesAndCapsFavoritesAtSeven() {
        MainActivity activity = startApp();
        ListView list = openRoute(activity, "5200010000", "10", 5);
        ListAdapter adapter = list.getAdapter();

        StringBuilder stops = new StringBuilder();
        boolean bus = false;
        // Position 0 is the header, so the stops are 1 to 4. bus collects isRoute or isBeforeRoute
        // over all four stops, so one live bus anywhere on the route is enough.
        for (int i = 1; i < 5; i++) {
            RouteInfoResult item = (RouteInfoResult) adapter.getItem(i);
            stops.append(item.stationName).append(' ').append(item.dir).append(',');
            bus |= item.isRoute || item.isBeforeRoute;
        }
        assertEquals("부산역 UP,서면시장 UP,부산시민공원 TURN,서면역 DOWN,", stops.toString());
        assertTrue("a live bus", bus);
        TextView header = adapter.getView(0, null, list).findViewById(R.id.textview_route_name);
        assertEquals("10번 버스 [ 일반 ] ", header.getText().toString());
        // Row 3 is the third stop, the one marked TURN.
        assertEquals(View.VISIBLE, adapter.getView(3, null, list).findViewById(R.id.imageview_refresh_icon).getVisibility());

        DBManager db = DBManager.getInstance(activity, "BusanPersonalData.db");
        // Long-pressing row 1 (부산역) stores a favorite whose station, line and stop ids come from
        // the live data that openRoute waited for.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("즐겨찾기 추가", ShadowToast.getTextOfLatestToast());
        FavoriteResult favorite = db.getPersonalRouteStationFavoriteList().get(0);
        assertEquals("163030101 3000010 163030101", favorite.stationId + " " + favorite.lineId + " " + favorite.bStopId);

        // Six more favorites on top of the one just added make seven, the cap. The long press on
        // row 2 is therefore refused, and the count stays at 7.
        for (int i = 0; i < 6; i++) {
            db.insertPersonalRouteStationFavorite("5200086000", "86", "s" + i, "0", "정류소", "0", "0", null, null);
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertEquals("버스&정류소 즐겨찾기는 7개까지 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(7, db.getPersonalRouteStationFavoriteCount());
    }

    @Test
    public void routeOpenedWhileOfflineTakesItsHeaderFromTheNextFetch() {
        MainActivity activity = startApp();
        // The host is saved and put back in finally, so a failed open cannot leave the property
        // pointing at the dead address. settle(1500) gives the offline fetch time to fail before
        // the refresh below runs against the real server.
        String host = System.getProperty("busanbus.host");
        System.setProperty("busanbus.host", "127.0.0.1:1"); // nothing listens there: the network is down
        try {
            activity.changeToRouteInfoFragment("5200010000", "10");
            settle(1500);
        } finally {
            System.setProperty("busanbus.host", host);
        }
        // The refresh fetch is the first one that succeeds, so the header at position 0 can only
        // come from it.
        shadowOf(activity).clickMenuItem(R.id.route_info_menu_refresh);
        ListView list = activity.findViewById(R.id.listView_route_info);
        waitFor("the route's header", () -> list.getAdapter().getCount() > 0 && "10번 버스 [ 일반 ] ".equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview_route_name)).getText().toString()));
    }

    @Test
    public void tapOpensStationOrShowsArrivalsInPlace() throws Exception {
        MainActivity activity = startApp();
        // With route 1001 moved to the G page, the A page lists no route; the live ids still come.
        Files.writeString(DATA, Files.readString(DATA).replace("|1001|A", "|1001|G"));
        ListView list = openRoute(activity, "5200086000", "86", 7);
        ListAdapter adapter = list.getAdapter();

        // 민락교 has no stop number: a tap shows its arrivals in its row.
        RouteInfoResult noNumber = (RouteInfoResult) adapter.getItem(4);
        assertEquals("민락교", noNumber.stationName);
        // The tap on 민락교 keeps the route screen, as the unchanged title shows, and fills
        // arriveInfoList on the same item object. The row's view is then rebuilt from the adapter
        // to read the arrival text.
        list.performItemClick(adapter.getView(4, null, list), 4, 4);
        waitFor("the arrivals in place", () -> noNumber.arriveInfoList != null);
        TextView arrivals = adapter.getView(4, null, list).findViewById(R.id.textview_station_arrive_info);
        assertTrue(arrivals.getText().toString(), arrivals.getText().toString().contains("분"));
        assertEquals("86", activity.getTitle().toString());

        // Row 2 has a stop number, so the same kind of tap opens its station screen instead.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        waitFor("the station screen", () -> "서면역 [05707]".equals(activity.getTitle().toString()));
    }
}
