/*
 * Drives MainActivity under Robolectric through the station search, its info screen and a route
 * opened from it, checking after each step the activity title and which fragment fills the main
 * content. Back and the action bar's home (up) button must both return from station info to the
 * tab root with an empty back stack. Back from a route screen opened from the station screen must
 * land on the station screen again.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norratec.mobile.busanbus.entity.StationInfoResult;
import com.norratec.mobile.busanbus.fragments.RouteInfoFragment;
import com.norratec.mobile.busanbus.fragments.StationInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    @Test
    public void backAndUpReturnFromInfoToTabRoot() {
        MainActivity activity = startApp();
        ListView results = searchOneStation(activity, "부산역");

        // Two passes run, first with Back and then with the home item, each opening result
        // position 1 and returning from it. Because each pass ends by asserting the tab root, the
        // second pass also proves the first left nothing behind.
        for (boolean up : new boolean[]{false, true}) {
            results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
            waitFor("station info", () -> StationInfoTest.info(activity) != null);
            assertEquals("부산역 [03001]", activity.getTitle().toString());

            if (up) {
                shadowOf(activity).clickMenuItem(android.R.id.home);
            } else {
                activity.onBackPressed();
            }
            waitFor("the root", () -> StationInfoTest.info(activity) == null);
            assertEquals("정류장", activity.getTitle().toString());
            // An empty back stack shows the info screen was popped rather than covered, so the
            // next open starts from the root again.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }

        // Back from a route opened on the station screen shows the station's title again.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        // The view must exist as well as the fragment, because the next lines read the routes list
        // and the redirect button from it.
        waitFor("station info", () -> StationInfoTest.info(activity) != null && StationInfoTest.info(activity).getView() != null);
        View station = StationInfoTest.info(activity).getView();
        ListView routes = station.findViewById(R.id.listView);
        waitFor("its routes", () -> routes.getAdapter().getCount() > 0);
        // The final title check expects row 0's routeNum, so row 0 is tapped before the redirect
        // button is pressed.
        routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
        station.findViewById(R.id.button_redirect_route_info).performClick();
        waitFor("route info", () -> shown(activity) instanceof RouteInfoFragment);
        assertEquals(((StationInfoResult) routes.getAdapter().getItem(0)).routeNum, activity.getTitle().toString());
        activity.onBackPressed();
        waitFor("the station", () -> shown(activity) instanceof StationInfoFragment);
        assertEquals("부산역 [03001]", activity.getTitle().toString());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
