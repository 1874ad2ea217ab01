/*
 * Covers the info tab: the version labels, the theme and refresh-time dialogs, the chooser intents
 * behind its contact and share rows, and what happens to open setting dialogs when the activity is
 * recreated. A second test checks, without starting the activity, the refresh time that
 * SharedPreferenceManager returns for each type.
 */
package com.norratec.mobile.busanbus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionBarContainer;
import androidx.fragment.app.FragmentManager;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.utils.AppInfo;
import com.norratec.mobile.busanbus.utils.SharedPreferenceManager;
import com.norratec.mobile.busanbus.utils.SharedPreferenceManager.REFRESH_TIME_TYPE;
import com.norratec.mobile.busanbus.utils.ThemeUtil;
import com.norratec.mobile.busanbus.utils.ThemeUtil.BUS_THEME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    @Test
    public void infoTabShowsVersionsAndSavesThemeAndRefreshTime() throws Exception {
        MainActivity activity = startApp();
        waitFor("server info", () -> AppInfo.getInstance(activity).getPreferencesNewVersionCode() == 2);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.selectTab(actionBar.getTabAt(3));
        FragmentManager fm = activity.getSupportFragmentManager();
        View root = fm.findFragmentByTag(BusConstants.TAB_INFO).requireView();
        assertEquals("1.0", label(root, R.id.current_version));
        // The current version 1.0 is below the server's 1.1, so the label carries the update
        // prefix.
        assertEquals("[업데이트 필요] 1.1", label(root, R.id.new_version));

        root.findViewById(R.id.contact_theme_setting).performClick();
        // Idling the main looper runs the pending dialog transaction. Without it,
        // findFragmentByTag below would find no dialog.
        shadowOf(getMainLooper()).idle();
        LinearLayout themes = fm.findFragmentByTag("SettingThemeDialogFragment").requireView().findViewById(R.id.linearlayout_theme_list);
        // Theme rows sit in enum order, so a child's index equals its BUS_THEME ordinal.
        themes.getChildAt(BUS_THEME.THEME_DEEP_ORANGE.ordinal()).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(BUS_THEME.THEME_DEEP_ORANGE, ThemeUtil.getTheme(activity));
        assertEquals("DEEP ORANGE", label(root, R.id.current_theme));
        // ActionBarContainer keeps its background in the private field mBackground. It is read by
        // reflection to prove the action bar was recolored without recreating the activity.
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        assertEquals(ThemeUtil.getMainColor(activity, BUS_THEME.THEME_DEEP_ORANGE),
                ((ColorDrawable) background.get(activity.findViewById(androidx.appcompat.R.id.action_bar_container))).getColor());

        root.findViewById(R.id.refreshtime_setting).performClick();
        shadowOf(getMainLooper()).idle();
        fm.findFragmentByTag("SettingRefreshTimeDialogFragment").requireView().findViewById(R.id.button_60).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(REFRESH_TIME_TYPE.REFRESH_60, SharedPreferenceManager.getRefreshTimeType(activity));
        assertEquals("60초", label(root, R.id.current_refresh_time));

        for (int id : new int[]{R.id.contact_email_layout, R.id.ad_email_layout, R.id.share_layout}) {
            root.findViewById(id).performClick();
            // getNextStartedActivity takes one intent per call, so each click is checked against
            // its own intent.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        }

        // Setting dialogs still open when the app is stopped and restored close, with no crash.
        root.findViewById(R.id.contact_theme_setting).performClick();
        root.findViewById(R.id.refreshtime_setting).performClick();
        shadowOf(getMainLooper()).idle();
        // Recreating replaces the activity, so fm is fetched again from the new instance, and
        // neither setting dialog may come back.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        fm = controller.get().getSupportFragmentManager();
        assertNull(fm.findFragmentByTag("SettingThemeDialogFragment"));
        assertNull(fm.findFragmentByTag("SettingRefreshTimeDialogFragment"));
    }

    @Test
    public void refreshTimeTypeGivesMillisecondsAndNoneGivesZero() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved, the refresh time is 30000 ms.
        assertEquals(30000, SharedPreferenceManager.getRefreshTime(context));
        // millis is indexed by ordinal, so it follows the declared order of REFRESH_TIME_TYPE, and
        // the first constant must give 0.
        int[] millis = {0, 15000, 30000, 60000};
        for (REFRESH_TIME_TYPE type : REFRESH_TIME_TYPE.values()) {
            SharedPreferenceManager.setRefreshTime(context, type);
            assertEquals(type.name(), millis[type.ordinal()], SharedPreferenceManager.getRefreshTime(context));
        }
    }

    /**
     * Reads the text of the TextView with that id under root.
     */
    private static String label(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
