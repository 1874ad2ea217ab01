/*
 * Drives the app under Robolectric from a one-station search to the station info screen. It then
 * checks the arrivals list, the route favourite stored in the personal database, and the map panel
 * with its back handling. Each step waits for the views that the previous click produces.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.StationInfoResult;
import com.norratec.mobile.busanbus.fragments.StationInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationInfoTest extends AppTestSupport {

    @Test
    public void listsArrivalsAddsRouteFavoriteAndShowsStationOnMap() {
        MainActivity activity = startApp();
        ListView results = searchOneStation(activity, "서면역");
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        waitFor("station info", () -> info(activity) != null && info(activity).getView() != null);
        Fragment info = info(activity);

        ListView routes = info.getView().findViewById(R.id.listView);
        // Splitting on the arrival text with limit -1 gives one more piece than there are matches,
        // so length 4 means exactly three arrival entries are shown.
        waitFor("the arrivals", () -> text(routes).split("약 \\d+분 \\( \\d+ 전 \\)", -1).length == 4);
        String shown = text(routes);
        // The trailing newline keeps 10 from matching inside 1001.
        assertTrue(shown, shown.contains("10\n") && shown.contains("86\n") && shown.contains("1001\n"));

        // A route row opens its panel, whose heart adds the route-and-station favourite.
        int row = 0;
        while (!((StationInfoResult) routes.getAdapter().getItem(row)).routeNum.equals("86")) row++;
        routes.performItemClick(routes.getAdapter().getView(row, null, routes), row, row);
        info.getView().findViewById(R.id.imageview_favorite_image).performClick();
        // 5200086000 is route 86's id and 174050201 is 서면역's station id, the same id
        // StationSearchTest records.
        assertTrue(DBManager.getInstance(activity, "BusanPersonalData.db").isExistPersonalRouteStationFavorite("5200086000", "174050201"));

        // The location item puts the marker, with name and number, at the station (35.1578, 129.0593).
        shadowOf(activity).clickMenuItem(R.id.station_info_menu_location);
        View map = info.getView().findViewById(R.id.relativelayout_map);
        Fragment mapFragment = info.getChildFragmentManager().findFragmentById(R.id.relativelayout_map);
        // This is the stub SupportMapFragment, whose map view is a TextView, so text(map) reads
        // the marker and camera lines.
        assertTrue(mapFragment instanceof SupportMapFragment);
        String panel = text(map);
        // The expected latitude is built with the same double addition, 0.0003 north of the
        // station, so its printed digits match the app's exactly.
        assertTrue(panel, panel.contains("서면역 [05707]") && panel.contains("marker lat/lng: (" + (35.1578 + 0.0003) + ",129.0593)"));

        // Back closes the map first.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, map.getVisibility());
        assertEquals("서면역 [05707]", activity.getTitle().toString());
    }

    /**
     * Returns the activity's first StationInfoFragment, or null until it has been added.
     */
    static Fragment info(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StationInfoFragment) return f;
        }
        return null;
    }
}
