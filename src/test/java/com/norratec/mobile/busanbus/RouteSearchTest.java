/*
 * Checks the route tab's search. Typing a number lists the matching routes and caches them, and a
 * tap records a recent search and opens the route screen. Clearing the box brings back the recent
 * list, where a long press deletes an entry. The test reads both the list adapter and the personal
 * database that DBManager opens.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.norratec.mobile.busanbus.adapter.RouteSearchResultListAdapter;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;
import com.norratec.mobile.busanbus.fragments.RouteInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest extends AppTestSupport {

    @Test
    public void searchListsRoutesAndTapOpensRouteInfo() {
        MainActivity activity = startApp();
        ActionBar actionBar = activity.getSupportActionBar();
        // Tab 1 is the route tab; its fragment is then found by BusConstants.TAB_ROUTE.
        actionBar.selectTab(actionBar.getTabAt(1));
        View root = activity.getSupportFragmentManager().findFragmentByTag(BusConstants.TAB_ROUTE).getView();
        EditText search = root.findViewById(R.id.edittext_search);
        ListView list = root.findViewById(R.id.listview_search_result);
        DBManager db = DBManager.getInstance(activity, "BusanPersonalData.db");

        search.setText("10");
        // The query "10" gives three rows, with routes 10 and 1001 at positions 1 and 2, and the
        // cache keeps the same two results under that query.
        waitFor("the routes found", () -> list.getAdapter().getCount() == 3);
        assertEquals("10", ((SearchRouteResult) list.getAdapter().getItem(1)).routeNum);
        assertEquals("1001", ((SearchRouteResult) list.getAdapter().getItem(2)).routeNum);
        assertEquals(2, db.getCacheSearchRouteInfo("10").size());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor("the recent search", () -> db.getRouteSearchList().size() == 1);
        assertEquals("5200010000", db.getRouteSearchList().get(0).routeId);
        waitFor("the route info", () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RouteInfoFragment && f.isVisible()));
        assertEquals("10", activity.getTitle().toString());

        // Clearing the box while a search runs shows the recent list, which the search's late
        // result does not replace.
        activity.onBackPressed();
        // Typing 1001 and clearing the box at once starts a search and changes the text before it
        // ends. After settle, state 0 and two rows show that the recent list still holds.
        search.setText("1001");
        search.setText("");
        settle(1500);
        assertEquals(0, ((RouteSearchResultListAdapter) list.getAdapter()).getCurrentState());
        assertEquals(2, list.getAdapter().getCount());
        // Long-pressing the one recent entry deletes it from the database as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("최근 검색 삭제", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getRouteSearchList().isEmpty());
    }
}
