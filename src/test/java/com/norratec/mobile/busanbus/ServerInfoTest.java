package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norratec.mobile.busanbus.fragments.dialog.ImportantNotiDialog;
import com.norratec.mobile.busanbus.fragments.dialog.SimpleNotiDialog;
import com.norratec.mobile.busanbus.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class ServerInfoTest extends AppTestSupport {

    /** Starts the app and returns its fragments once the server info has been applied. */
    private static FragmentManager startAndWaitForServerInfo() {
        MainActivity activity = startApp();
        AppInfo appInfo = AppInfo.getInstance(activity);
        waitFor("server info", () -> appInfo.getPreferencesNewVersionCode() == 2);
        return activity.getSupportFragmentManager();
    }

    @Test
    public void storesNewestVersionAndShowsInRangeNoticeOnce() {
        FragmentManager fm = startAndWaitForServerInfo();
        assertEquals("1.1", AppInfo.getInstance(controller.get()).getPreferencesNewVersionName());
        assertTrue(fm.findFragmentByTag("notice_1") instanceof SimpleNotiDialog);
        // is_background_click_dismiss decides whether an outside tap closes the notice.
        assertTrue(((DialogFragment) fm.findFragmentByTag("notice_1")).isCancelable());
        // Notice 2 starts above version code 1 (t_v_code_over == 1).
        assertNull(fm.findFragmentByTag("notice_2"));
        // Turning the phone keeps the notice with its text, its "<br>" shown as a line break.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        DialogFragment notice = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("notice_1");
        assertTrue(text(notice.getDialog().getWindow().getDecorView()).contains("감사합니다.\n도착"));
        // Restored after the app was stopped, the notice keeps its text too.
        controller.recreate();
        notice = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("notice_1");
        assertTrue(text(notice.getDialog().getWindow().getDecorView()).contains("감사합니다.\n도착"));

        AppInfo.getInstance(controller.get()).setPreferenceNewVersionCode(0);
        fm = startAndWaitForServerInfo();
        assertNull(fm.findFragmentByTag("notice_1"));
    }

    @Test
    public void noticeRangeExcludesBothEdgesAndEverytimeShowsAgain() throws Exception {
        // Notice 3 ends at version code 1 (t_v_code_under == 1); notice 4 shows on every start.
        Files.writeString(DATA, "notice|3|SIMPLE_NOTI|1|0|false|true|under|edge\n"
                + "notice|4|IMPORTANT_NOTI|100|0|true|false|every|time\n", StandardOpenOption.APPEND);
        for (int start = 0; start < 2; start++) {
            FragmentManager fm = startAndWaitForServerInfo();
            assertNull(fm.findFragmentByTag("notice_2"));
            assertNull(fm.findFragmentByTag("notice_3"));
            assertTrue(fm.findFragmentByTag("notice_4") instanceof ImportantNotiDialog);
            assertFalse(((DialogFragment) fm.findFragmentByTag("notice_4")).isCancelable());
            AppInfo.getInstance(controller.get()).setPreferenceNewVersionCode(0);
        }
    }
}
