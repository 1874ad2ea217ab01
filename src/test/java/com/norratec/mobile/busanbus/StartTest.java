/*
 * Checks a first start. The database file is copied to the app's database path, and the action bar
 * has four tabs with the favorite tab at position 2. The station tab is selected, showing
 * StationRootFragment and its title.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.ActionBar;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.fragments.StationRootFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startCopiesDatabaseAndOpensOnStationTab() {
        MainActivity activity = startApp();

        assertTrue(new File(BusConstants.getDataBasePath(activity) + BusConstants.MY_DB_NAME).exists());
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(4, actionBar.getTabCount());
        assertEquals(BusConstants.TAB_NAME_FAVORITE, actionBar.getTabAt(2).getText());
        // The selected tab is identified by its tag, not its text.
        assertEquals(BusConstants.TAB_STATION, actionBar.getSelectedTab().getTag());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(BusConstants.TAB_STATION) instanceof StationRootFragment);
        assertEquals("정류장", activity.getTitle().toString());
    }
}
