/*
 * Puts the app into server-fault mode by appending a fault notice to the test server's data before
 * start. It then checks the temporary route tab: a list of route numbers from the server, an
 * in-place filter, and a web page for each route. That page has refresh and close menu items that
 * also change the title.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.fragments.TempRouteFragmentOnServerFault;
import com.norratec.mobile.busanbus.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class ServerFaultTest extends AppTestSupport {

    @Test
    public void faultModeListsServerRoutesFiltersAndOpensPage() throws Exception {
        Files.write(DATA, "notice|3|fault|100|0|false|false|점검|서버 점검 중\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        MainActivity activity = startApp();
        waitFor("the server info", () -> !AppInfo.getInstance(activity).getPreferencesNewVersionName().isEmpty());
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.selectTab(actionBar.getTabAt(1));
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(BusConstants.TAB_ROUTE);
        assertTrue(tab instanceof TempRouteFragmentOnServerFault);

        ListView list = tab.getView().findViewById(R.id.listview_search_result);
        // Here the adapter holds plain route-number strings, not route objects, with 86 at
        // position 1 of three rows.
        waitFor("the server's routes", () -> list.getAdapter().getCount() == 3);
        assertEquals("86", list.getAdapter().getItem(1));
        ((EditText) tab.getView().findViewById(R.id.edittext_search)).setText("10");
        // The filter applies at once with no wait: "10" leaves two rows, with 1001 at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1001", list.getAdapter().getItem(1));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        View page = tab.getView().findViewById(R.id.relativelayout_include_webview);
        WebView web = tab.getView().findViewById(R.id.webview_route_info);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/bims/Menu03/code04_02.aspx?bno=1001"));
        assertEquals("1001번 버스", activity.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.route_temp_on_sever_fault_menu_refresh);
        // Refresh reloads the same WebView once. Close hides the page and restores the tab's
        // fault-mode title.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(activity).clickMenuItem(R.id.route_temp_on_sever_fault_menu_close);
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals("버스(서버 오류 상태, 임시사용)", activity.getTitle().toString());
    }
}
