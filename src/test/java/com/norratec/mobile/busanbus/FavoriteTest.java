/*
 * Drives the favourites tab against the test server in one long run. It covers grouped rows with
 * arrivals and ids filled in from the server. It covers edit and delete through the long-press
 * popup, and drag reordering that confirm saves and Back discards. It also covers opening a route
 * screen, a favourite added while away, auto refresh paused in the background, and dialogs gone
 * after recreation. longPress and popupItem work on the latest popup window, so each action first
 * opens a popup and then clicks one item.
 */
package com.norratec.mobile.busanbus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mobeta.android.dslv.DragSortListView;
import com.norratec.mobile.busanbus.adapter.FavoriteInfoResultListAdapter;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.fragments.FavoriteRootFragment;
import com.norratec.mobile.busanbus.fragments.RouteInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A tall screen keeps every row laid out as a child view, which getChildAt needs for positions up
 * to 6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FavoriteTest extends AppTestSupport {

    private MainActivity activity;
    /**
     * The helpers read this field; it is pointed at the rebuilt list when the tab comes back.
     */
    private DragSortListView listview;

    @Test
    public void favouritesListGroupsWithArrivalsAndEditDeleteReorderChangeTheDatabase() {
        activity = startApp();
        // This is the same singleton the app uses, so the rows inserted here are what the tab
        // loads.
        DBManager db = DBManager.getInstance(activity, "BusanPersonalData.db");
        // Route-and-station favourites without line and stop ids; the second also lacks its station number.
        db.insertPersonalRouteStationFavorite("5200010000", "10", "174050202", "05712", "서면시장", "129.0616", "35.1546", null, null);
        db.insertPersonalRouteStationFavorite("5200086000", "86", "174050201", "", "서면역", "129.0593", "35.1578", null, null);
        db.insertPersonalRouteFavorite("5291001000", "1001");
        db.insertPersonalStationFavorite("163030101", "03001", "부산역", "129.0403", "35.1152");
        ActionBar actionBar = activity.getSupportActionBar();
        // Index 2 is the favourite tab by addTab order. The tab change runs its transactions at
        // once, so the root is found on the next line.
        actionBar.selectTab(actionBar.getTabAt(2));
        FragmentManager fm = activity.getSupportFragmentManager();
        FavoriteRootFragment fragment = (FavoriteRootFragment) fm.findFragmentByTag(BusConstants.TAB_FAVORITE);
        listview = fragment.requireView().findViewById(R.id.listview);
        FavoriteInfoResultListAdapter adapter = (FavoriteInfoResultListAdapter) listview.getInputAdapter();

        // The groups under their headers, the route-and-station rows with arrivals from the server.
        waitFor("groups with arrivals", () -> text(listview).matches("(?s)버스&정류소\n10\n서면시장\n \\d+분\\[ \\d+전 ].*"
                + "\n86\n서면역\n \\d+분.*\n버스\n1001\n.*\n정류소\n부산역\n03001\n.*"));
        FavoriteResult filled = db.getPersonalRouteStationFavoriteList().get(0);
        // The line and stop ids, inserted as null, were filled in from the server and saved.
        assertEquals("3000010", filled.lineId);
        assertEquals("174050202", filled.bStopId);

        // Edit the route's description, then delete the station.
        longPress(4, "즐겨찾기 편집", "즐겨찾기 삭제");
        popupItem(0);
        ViewGroup dialog = (ViewGroup) fm.findFragmentByTag("ModifyFavoriteDialogFragment").requireView();
        ((EditText) dialog.findViewById(R.id.dialog_modify_favorite_description)).setText("출근");
        dialog.findViewById(R.id.dialog_modify_favorite_button_ok).performClick();
        assertEquals("출근", db.getPersonalRouteFavoriteList().get(0).description);
        longPress(6, "즐겨찾기 편집", "즐겨찾기 삭제");
        popupItem(1);
        fm.findFragmentByTag("DeleteFavoriteDialogFragment").requireView().findViewById(R.id.dialog_delete_favorite_button_ok).performClick();
        assertTrue(db.getPersonalStationFavoriteList().isEmpty());
        // Seven rows become five: the station and its now empty header are gone.
        waitFor("reload", () -> adapter.getCount() == 5);

        // Reorder the route-and-station group: confirm saves, Back discards.
        longPress(0, "편집");
        popupItem(0);
        assertTrue(fragment.isDragMode);
        assertEquals(2, adapter.getCount());
        listview.moveItem(1, 0);
        shadowOf(activity).clickMenuItem(R.id.favorite_root_menu_confirm);
        // Moving 86 above 10 and confirming saves the new order.
        assertEquals("86", db.getPersonalRouteStationFavoriteList().get(0).routeNum);
        waitFor("reload", () -> adapter.getCount() == 5);
        longPress(0, "편집");
        popupItem(0);
        listview.moveItem(1, 0);
        activity.onBackPressed();
        assertFalse(fragment.isDragMode);
        // Back leaves drag mode without saving, so the second move is lost and 86 stays first.
        assertEquals("86", db.getPersonalRouteStationFavoriteList().get(0).routeNum);
        waitFor("reload", () -> adapter.getCount() == 5);

        // A favourite without a station number opens the route screen.
        listview.performItemClick(listview.getChildAt(1), 1, 1);
        shadowOf(getMainLooper()).idle();
        List<Fragment> fragments = fm.getFragments();
        assertTrue(fragments.get(fragments.size() - 1) instanceof RouteInfoFragment);

        // A favourite added while another tab shows is listed, with ids and arrivals, on coming back.
        actionBar.selectTab(actionBar.getTabAt(0));
        db.insertPersonalRouteStationFavorite("5291001000", "1001", "203080502", "09031", "해운대해수욕장", "129.1604", "35.1587", null, null);
        actionBar.selectTab(actionBar.getTabAt(2));
        DragSortListView shown = fragment.requireView().findViewById(R.id.listview);
        waitFor("the new favourite", () -> text(shown).matches("(?s).*\n1001\n해운대해수욕장\n \\d+분.*"));
        // Its ids were filled in as well, and it is third, after 86 and 10.
        assertEquals("3001001", db.getPersonalRouteStationFavoriteList().get(2).lineId);

        // Auto refresh waits while the app is in the background, and goes on when it comes back.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        controller.pause().stop();
        settle(1500);
        long tasks = pool.getTaskCount();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(tasks, pool.getTaskCount());
        controller.restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor("a refresh after coming back", () -> pool.getTaskCount() > tasks);

        // The edit and delete dialogs still open when the app is stopped and restored close, with no crash.
        listview = shown;
        longPress(1, "즐겨찾기 편집", "즐겨찾기 삭제");
        popupItem(0);
        longPress(1, "즐겨찾기 편집", "즐겨찾기 삭제");
        popupItem(1);
        // Both dialogs are open. recreate destroys and restores the activity, and the restored
        // fragment manager must hold neither.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        // The recreated activity has its own fragment manager.
        fm = controller.get().getSupportFragmentManager();
        assertNull(fm.findFragmentByTag("ModifyFavoriteDialogFragment"));
        assertNull(fm.findFragmentByTag("DeleteFavoriteDialogFragment"));
    }

    /** Long-presses a row and checks the quick-action popup's items. */
    private void longPress(int position, String... titles) {
        // Calls the long-click listener directly with the row's child view; position and id are
        // both the row index.
        listview.getOnItemLongClickListener().onItemLongClick(listview, listview.getChildAt(position), position, position);
        // QuickAction's content is a LinearLayout with one TextView per item, in the order the
        // items were added.
        ViewGroup items = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(titles.length, items.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) items.getChildAt(i)).getText().toString());
        }
    }

    private void popupItem(int index) {
        ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(index).performClick();
        // Runs the work the click posted, such as showing a dialog or reloading the list.
        shadowOf(getMainLooper()).idle();
    }
}
