/*
 * Runs the app's one screen. On creation it copies the personal database from the assets, clears
 * the cache once, colours the action bar from the stored theme, adds the four tabs and starts
 * ServerInfoTask. A tab change clears the back stack, detaches the other tabs' roots and attaches
 * or adds the chosen one. Info screens replace the container and stack over that root. The server
 * result stores the newest version and shows the notices whose range fits, while a fault notice
 * switches the route tab to its fallback root; mCurrentTab and mServerFault tie the tab code to
 * that step.
 */
package com.norratec.mobile.busanbus;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.server.Notification;
import com.norratec.mobile.busanbus.entity.server.ServerInfo;
import com.norratec.mobile.busanbus.fragments.BaseFragment;
import com.norratec.mobile.busanbus.fragments.FavoriteRootFragment;
import com.norratec.mobile.busanbus.fragments.MoreRootFragment;
import com.norratec.mobile.busanbus.fragments.RouteInfoFragment;
import com.norratec.mobile.busanbus.fragments.RouteRootFragment;
import com.norratec.mobile.busanbus.fragments.StationInfoFragment;
import com.norratec.mobile.busanbus.fragments.StationRootFragment;
import com.norratec.mobile.busanbus.fragments.TempRouteFragmentOnServerFault;
import com.norratec.mobile.busanbus.fragments.dialog.ImportantNotiDialog;
import com.norratec.mobile.busanbus.fragments.dialog.ReviewNotiDialog;
import com.norratec.mobile.busanbus.fragments.dialog.SimpleNotiDialog;
import com.norratec.mobile.busanbus.fragments.dialog.UpdateNotiDialog;
import com.norratec.mobile.busanbus.fragments.tasks.server.ServerInfoTask;
import com.norratec.mobile.busanbus.utils.AppInfo;
import com.norratec.mobile.busanbus.utils.ThemeUtil;

/**
 * Hosts the four tabs. Each tab shows its root fragment, and the info screens open over the
 * current tab on the back stack, which is cleared when the tab changes.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * These are the tab tags and also the root fragments' tags. onTabChanged walks this array to
     * detach every root except the chosen one.
     */
    private static final String[] TABS = {BusConstants.TAB_STATION, BusConstants.TAB_ROUTE, BusConstants.TAB_FAVORITE, BusConstants.TAB_INFO};

    /**
     * Holds the tag last passed to onTabChanged. setServerFault reads it to decide whether the
     * route root must be rebuilt while it is on screen.
     */
    private String mCurrentTab;
    /**
     * Set only by setServerFault and never cleared. newRootFragment reads it only when a route
     * root is created, so an existing RouteRootFragment stays until setServerFault removes it.
     */
    private boolean mServerFault = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 처음 실행시 개인 DB 를 assets 에서 복사
        DBManager.getInstance(this, "BusanPersonalData.db").CreateDataBase("BusanPersonalData.db");

        // 캐시는 한번만 삭제
        AppInfo appInfo = AppInfo.getInstance(this);
        // Once the flag is set, later launches skip the deletion. deleteCache leaves favourites in
        // place.
        if (!appInfo.getTmpCacheDeleted()) {
            DBManager.getInstance(this, "BusanPersonalData.db").deleteCache();
            appInfo.setTmpCacheDeleted();
        }

        setActionBarColor(ThemeUtil.getTheme(this));

        // The first tab added is selected and calls onTabSelected, so the station tab opens.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setTag(BusConstants.TAB_STATION).setText(BusConstants.TAB_NAME_STATION).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setTag(BusConstants.TAB_ROUTE).setText(BusConstants.TAB_NAME_ROUTE).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setTag(BusConstants.TAB_FAVORITE).setText(BusConstants.TAB_NAME_FAVORITE).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setTag(BusConstants.TAB_INFO).setText(BusConstants.TAB_NAME_INFO).setTabListener(this));

        // The thread pool executor runs this request beside other AsyncTasks instead of queuing it
        // on the default serial executor. Its result arrives in mServerInfoTaskListener on the
        // main thread.
        new ServerInfoTask(this, mServerInfoTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ======================= Tabs =======================

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused) {
        onTabChanged((String) tab.getTag());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction unused) {

    }

    /**
     * Empty, so tapping the current tab again keeps any info screen open over it.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction unused) {

    }

    private void onTabChanged(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        // The pop and the tab change run as one reordered batch, so the root that the pop brings
        // back is detached again without building its view first.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mCurrentTab = tabId;

        // A root attached again builds its view anew in onCreateView, with its title and list.
        FragmentTransaction ft = fm.beginTransaction().setReorderingAllowed(true);
        for (String tag : TABS) {
            Fragment fragment = fm.findFragmentByTag(tag);
            // Detach keeps the fragment and its state in the manager, so findFragmentByTag finds
            // it when its tab returns. A tab never opened has no fragment and is skipped.
            if (fragment != null && !tag.equals(tabId)) {
                ft.detach(fragment);
            }
        }
        Fragment root = fm.findFragmentByTag(tabId);
        if (root == null) {
            ft.add(R.id.main_content, newRootFragment(tabId), tabId);
        } else {
            ft.attach(root);
        }
        ft.commit();
        // Runs the pop and this commit at once, so the chosen root is in place when this returns.
        // setServerFault relies on that, as does any code that reads findFragmentByTag right after
        // a tab change.
        fm.executePendingTransactions();
    }

    /**
     * An unmatched tag falls through to the station root. The route tab gets
     * TempRouteFragmentOnServerFault once mServerFault is true, e.g. when a fault notice arrived
     * before the route tab was first opened.
     */
    private Fragment newRootFragment(String tag) {
        if (BusConstants.TAB_ROUTE.equals(tag)) {
            return mServerFault ? new TempRouteFragmentOnServerFault() : new RouteRootFragment();
        } else if (BusConstants.TAB_FAVORITE.equals(tag)) {
            return new FavoriteRootFragment();
        } else if (BusConstants.TAB_INFO.equals(tag)) {
            return new MoreRootFragment();
        }
        return new StationRootFragment();
    }

    /**
     * 서버 오류 상태: 버스 탭은 RouteRootFragment 대신 TempRouteFragmentOnServerFault 를 보여준다.
     */
    private void setServerFault() {
        // Set first, because the onTabChanged call below builds the new route root through
        // newRootFragment, which reads this flag.
        mServerFault = true;
        FragmentManager fm = getSupportFragmentManager();
        Fragment route = fm.findFragmentByTag(BusConstants.TAB_ROUTE);
        // Only a RouteRootFragment is replaced. With no route root yet, the flag alone is enough,
        // and a second fault notice finds the fallback root and does nothing.
        if (route instanceof RouteRootFragment) {
            boolean isCurrent = BusConstants.TAB_ROUTE.equals(mCurrentTab);
            if (isCurrent) {
                // With the route tab showing, the info screens over it are popped first, so the
                // root itself is back in the container before it is removed.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // commitNow removes the root at once, so onTabChanged finds no route root and adds a
            // new one. When another tab shows, the detached root is dropped and the next visit
            // adds the fallback.
            fm.beginTransaction().remove(route).commitNow();
            if (isCurrent) {
                onTabChanged(BusConstants.TAB_ROUTE);
            }
        }
    }

    // ======================= Navigation =======================

    public void changeToRouteInfoFragment(String routeId, String routeNum) {
        // Each navigation method here and below ends in showInfoFragment, so every info screen
        // stacks over the current tab and is cleared by the next tab change.
        showInfoFragment(RouteInfoFragment.newInstance(routeId, routeNum));
    }

    public void changeToRouteInfoFragment(String routeId, String routeNum, String selectedStationId) {
        showInfoFragment(RouteInfoFragment.newInstance(routeId, routeNum, selectedStationId));
    }

    public void changeToStationInfoFragment(String stationId, String stationNum, String stationName, String latitude, String longitude) {
        showInfoFragment(StationInfoFragment.newInstance(stationId, stationNum, stationName, latitude, longitude));
    }

    public void changeToStationInfoFragment(String stationId, String stationNum, String stationName, String latitude, String longitude, String selectedRouteId) {
        showInfoFragment(StationInfoFragment.newInstance(stationId, stationNum, stationName, latitude, longitude, selectedRouteId));
    }

    /** The screen it replaces builds its view again, title included, when Back brings it back. */
    private void showInfoFragment(Fragment fragment) {
        // replace removes whatever fills main_content, whether root or earlier info screen, and
        // addToBackStack lets Back restore it; each call adds one back-stack entry.
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.main_content, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // 지도, 상세정보, 웹페이지, 편집 화면은 먼저 닫는다
        Fragment visible = getSupportFragmentManager().findFragmentById(R.id.main_content);
        // A true return means the fragment handled Back itself. Otherwise super pops the last info
        // screen, or finishes the activity when the back stack is empty.
        if (visible instanceof BaseFragment && ((BaseFragment) visible).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The main colour fills the action bar and the system colour fills the stacked bar that holds
     * the tabs.
     */
    public void setActionBarColor(ThemeUtil.BUS_THEME theme) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeUtil.getMainColor(this, theme)));
        getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(ThemeUtil.getSystemColor(this, theme)));
    }

    // ======================= Server Info =======================

    private ServerInfoTask.ServerInfoTaskListener mServerInfoTaskListener = new ServerInfoTask.ServerInfoTaskListener() {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ServerInfo aServerInfo) {
            // With no result, nothing is stored, no notice shows and the route tab keeps its
            // normal root. A finishing activity is skipped, so no dialog or fragment change is
            // attempted on it.
            if (aServerInfo == null || isFinishing()) {
                return;
            }

            AppInfo appInfo = AppInfo.getInstance(MainActivity.this);
            appInfo.setPreferenceNewVersionCode(aServerInfo.version.version_code);
            appInfo.setPreferenceNewVersionName(aServerInfo.version.version_name);

            // A notice fits when the app's version code lies strictly between its two bounds.
            int versionCode = appInfo.getVersionCode();
            for (Notification notification : aServerInfo.notificationList) {
                // Both bounds are exclusive: with t_v_code_over 10 and t_v_code_under 20, codes 11
                // to 19 pass, and 10 or 20 is skipped.
                if (versionCode <= notification.t_v_code_over || versionCode >= notification.t_v_code_under) {
                    continue;
                }
                // A fault notice is never shown or recorded; each matching one calls
                // setServerFault.
                if (BusConstants.FAULT.equals(notification.request_type)) {
                    setServerFault();
                } else if (notification.is_show_everytime || !appInfo.isExistPreferencesNoticeId(notification.id)) {
                    showNotice(notification);
                    appInfo.addPreferenceNoticeId(notification.id);
                }
            }
        }

        @Override
        public void onCanceled() {

        }
    };

    private void showNotice(Notification notification) {
        DialogFragment dialog = null;
        // A request type outside these four cases leaves dialog null, and then nothing is shown.
        switch (notification.getRequestType()) {
            case SIMPLE_NOTI: {
                SimpleNotiDialog simpleNotiDialog = new SimpleNotiDialog();
                simpleNotiDialog.setDialogView(notification.title, notification.content, notification.is_background_click_dismiss);
                dialog = simpleNotiDialog;
                break;
            }
            case IMPORTANT_NOTI: {
                ImportantNotiDialog importantNotiDialog = new ImportantNotiDialog();
                importantNotiDialog.setDialogView(notification.title, notification.content, notification.is_background_click_dismiss);
                dialog = importantNotiDialog;
                break;
            }
            case REVIEW_NOTI: {
                ReviewNotiDialog reviewNotiDialog = new ReviewNotiDialog();
                reviewNotiDialog.setDialogView(notification.title, notification.content, notification.is_background_click_dismiss);
                dialog = reviewNotiDialog;
                break;
            }
            case UPDATE_NOTI: {
                UpdateNotiDialog updateNotiDialog = new UpdateNotiDialog();
                updateNotiDialog.setDialogView(notification.title, notification.content, notification.is_background_click_dismiss);
                dialog = updateNotiDialog;
                break;
            }
        }
        if (dialog != null) {
            // The tag includes the id, e.g. id 7 gives "notice_7", so different notices get
            // separate tags.
            dialog.show(getSupportFragmentManager(), "notice_" + notification.id);
        }
    }
}
