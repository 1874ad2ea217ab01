package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    @Test
    public void backAndUpReturnFromInfoToTabRoot() {
        MainActivity activity = startApp();
        ListView results = searchOneStation(activity, "부산역");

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
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
    }
}
