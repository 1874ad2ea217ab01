/*
 * Exercises the station search box under Robolectric against server results: an empty term, a
 * station list, a station without a number, a tap that stores a recent search and opens the
 * station, and the recent list shown for an empty box with long-press deletion. The adapter's
 * current state tells the two lists apart: 1 for server results and 0 for recent searches.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.norratec.mobile.busanbus.adapter.StationSearchResultListAdapter;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchStationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class StationSearchTest extends AppTestSupport {

    @Test
    public void searchListsServerStationsAndTapRecordsAndOpensInfo() {
        MainActivity activity = startApp();
        DBManager db = DBManager.getInstance(activity, "BusanPersonalData.db");
        EditText search = activity.findViewById(R.id.edittext_search);
        ListView list = activity.findViewById(R.id.listview_search_result);
        StationSearchResultListAdapter adapter = (StationSearchResultListAdapter) list.getAdapter();

        // An empty term starts no task.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waiting until no task runs makes the task count a steady baseline, so any AsyncTask
        // started by the empty search would raise it.
        waitFor("the start's tasks", () -> pool.getActiveCount() == 0);
        long tasks = pool.getTaskCount();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(tasks, pool.getTaskCount());

        search.setText("서면");
        activity.findViewById(R.id.imageview_search).performClick();
        waitFor("the server's stations", () -> adapter.getCurrentState() == 1 && adapter.getCount() == 3);
        String shown = text(list);
        assertTrue(shown, shown.contains("검색 결과") && shown.contains("서면역") && shown.contains("[05707]") && shown.contains("서면시장"));

        // A station without a number is listed, but a tap on it does nothing.
        search.setText("민락");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the station without a number", () -> adapter.getCount() == 2);
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        // The title is still the root's, so no station info screen was opened.
        assertEquals("정류장", activity.getTitle().toString());

        search.setText("서면");
        activity.findViewById(R.id.imageview_search).performClick();
        waitFor("the server's stations again", () -> adapter.getCount() == 3);
        // Rows 1 and 2 are the two stations, in an order the test does not rely on; row 0 is not a
        // station.
        int pos = ((SearchStationResult) adapter.getItem(1)).stationName.equals("서면역") ? 1 : 2;
        list.performItemClick(adapter.getView(pos, null, list), pos, pos);
        // The database write from the tap is polled rather than checked at once.
        waitFor("the recent search", () -> db.getStationSearchList().size() == 1);
        assertEquals("174050201", db.getStationSearchList().get(0).stationId);
        assertEquals("서면역 [05707]", activity.getTitle().toString());

        // Back on the root, the emptied box shows the recent list, where a long press deletes.
        activity.onBackPressed();
        search.setText("");
        // Count 2 is the one recent entry plus one other row; the entry sits at position 1, where
        // the long press lands.
        waitFor("the recent entry", () -> adapter.getCurrentState() == 0 && adapter.getCount() == 2);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // The deletion reaches the database before this line, while the list refresh is waited for
        // below.
        assertTrue(db.getStationSearchList().isEmpty());
        waitFor("the emptied recent list", () -> adapter.getCount() == 1);
    }
}
