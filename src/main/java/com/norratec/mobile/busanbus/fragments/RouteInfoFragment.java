/*
 * Shows the stations of one bus route in a list, fills it first from a cached copy and then from a
 * live fetch, and repeats the fetch on a timer. onCreateView builds the ViewHolder and then calls
 * init, which starts either the cache task or the live task; the cache task can pass control to
 * the live task through onStartWebConnect. Each finished live fetch updates the shared adapter and
 * schedules the next fetch through mAutoRefreshHandle and mAutoRefreshRunnable, which onPause,
 * onResume and onDetach stop and start again. Tapping a station opens its detail screen or loads
 * its arrival data, a long press toggles a station favorite, and the menu toggles a route
 * favorite, refreshes, or shows a web page over the list.
 */
package com.norratec.mobile.busanbus.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.norratec.mobile.busanbus.MainActivity;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.adapter.RouteInfoResultListAdapter;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.ArriveInfo;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.fragments.tasks.route.info.GetRouteInfoCacheTask;
import com.norratec.mobile.busanbus.fragments.tasks.route.info.GetRouteInfoTask;
import com.norratec.mobile.busanbus.fragments.tasks.route.info.GetRouteStationInfoTask;
import com.norratec.mobile.busanbus.utils.BSTextUtil;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;
import com.norratec.mobile.busanbus.utils.SharedPreferenceManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class RouteInfoFragment extends BaseFragment {

    /**
     * Holds the views of the current layout and is replaced each time onCreateView runs.
     */
    private ViewHolder mViewHolder;
    /**
     * Lives as long as the fragment instance, because ViewHolder creates it only when it is null.
     * The loaded list therefore survives a rebuilt view, and init checks its contents to decide
     * whether to skip the cache step.
     */
    private RouteInfoResultListAdapter mRouteInfoResultListAdapter;
    /**
     * Each task field holds the most recently started task of its kind, so starting another one
     * can cancel it first. This keeps at most one task of each kind in flight.
     */
    private GetRouteInfoTask mGetRouteInfoTask;
    private GetRouteInfoCacheTask mGetRouteInfoCacheTask;
    private GetRouteStationInfoTask mGetRouteStationInfoTask;
    /**
     * Set in onCreateOptionsMenu and null until then, so setProgressing does nothing before the
     * menu exists.
     */
    private Menu mMenu;

    /**
     * Both stay null until the first live fetch finishes with a nonzero refresh time, which is why
     * onPause and onResume check the handler for null.
     */
    private Handler mAutoRefreshHandle;
    private Runnable mAutoRefreshRunnable;

    /**
     * initBundle reads these once from the arguments. Its null check on mInitRouteId stops them
     * from being read again when the view is rebuilt.
     */
    private String mInitRouteId;
    private String mInitRouteNum;
    private String mSelectedStationId;
    /**
     * A non-null route from the cache task always overwrites this, but the live task sets it only
     * while it is still null.
     */
    private Route mRoute;
    private ArrayList<String> mFavoriteStationList;

    /**
     * Stores the values under the keys that initBundle reads back.
     */
    public static RouteInfoFragment newInstance(String routeId, String routeNum) {
        RouteInfoFragment fragment = new RouteInfoFragment();
        Bundle args = new Bundle();
        args.putString("routeId", routeId);
        args.putString("routeNum", routeNum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the overload above, plus selectedStationId, which initBundle passes to the adapter.
     */
    public static RouteInfoFragment newInstance(String routeId, String routeNum, String selectedStationId) {
        RouteInfoFragment fragment = new RouteInfoFragment();
        Bundle args = new Bundle();
        args.putString("routeId", routeId);
        args.putString("routeNum", routeNum);
        args.putString("selectedStationId", selectedStationId);
        fragment.setArguments(args);
        return fragment;
    }

    private void enterNextFragment(
            String stationId,
            String stationNum,
            String stationName,
            String latitude,
            String longitude,
            String routeId
    ) {
        // If the host activity is not a MainActivity, the cast or the call throws, the catch
        // prints the error, and the tap has no effect.
        MainActivity mainActivity = (MainActivity)getActivity();
        try {
            mainActivity.changeToStationInfoFragment(stationId, stationNum, stationName, latitude, longitude, routeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_info, container, false);
        // ViewHolder runs before init. On the first creation, initBundle has not yet filled
        // mSelectedStationId, so initBundle sets it on the adapter itself afterwards.
        mViewHolder = new ViewHolder(view);
        init();
        return view;
    }

    @Override
    public void onDetach() {
        try {
            // Until a live fetch has finished, the handler is null and this line throws. The catch
            // absorbs that, so super.onDetach still runs.
            mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
            // After this, both fields are null, so a later onResume has nothing to post.
            mAutoRefreshRunnable = null;
            mAutoRefreshHandle = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Auto refresh waits while another screen covers this one or the app is in the background.
     */
    @Override
    public void onPause() {
        if (mAutoRefreshHandle != null) {
            // Only the pending callback is removed. The handler and the runnable stay, so onResume
            // can post the same runnable again.
            mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        int refreshTime = SharedPreferenceManager.getRefreshTime(getActivity());
        // The runnable is posted with the full refreshTime delay, so after a resume the first
        // refetch comes one whole interval later and not after the time that was left.
        if (mAutoRefreshHandle != null && refreshTime != 0) {
            mAutoRefreshHandle.postDelayed(mAutoRefreshRunnable, refreshTime);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the web overlay first and is consumed. Only when the overlay is hidden does
        // Back fall through to the base behaviour.
        if (mViewHolder.relativelayout_include_webview.getVisibility() == View.VISIBLE) {
            endWebLink();
            return true;
        }
        return super.onBackPressed();
    }

    private class ViewHolder{
        public ListView listView_route_info;

        public WebView webview_route_info;
        public RelativeLayout relativelayout_include_webview;
        public ProgressWheel progress_webview;

        public ViewHolder(View view) {
            listView_route_info = (ListView)view.findViewById(R.id.listView_route_info);
            // Creates the adapter only once per fragment instance, so a rebuilt view attaches the
            // list it already had.
            if (mRouteInfoResultListAdapter == null) {
                mRouteInfoResultListAdapter = new RouteInfoResultListAdapter(
                        getActivity(),
                        new RouteInfoResultListAdapter.OnStationInfoClickListener() {
                            @Override
                            public void onClickStationArrowButton(View view, int position) {
                            }
                        }
                );
                // This takes effect only when the view is rebuilt, because on the first pass
                // mSelectedStationId has not been read yet.
                if (!BSTextUtil.isEmpty(mSelectedStationId))
                    mRouteInfoResultListAdapter.setSelectedStationId(mSelectedStationId);
            }

            listView_route_info.setAdapter(mRouteInfoResultListAdapter);
            listView_route_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A row opens the station screen only when its stationNum parses to a
                        // positive number. For example, "123" opens the screen, while null, "" or
                        // "0" loads the row's arrival info instead. A non-numeric value makes
                        // parseInt throw, and the catch below turns the tap into a no-op.
                        RouteInfoResult item = (RouteInfoResult)parent.getAdapter().getItem(position);
                        if (item != null &&
                                item.stationNum != null &&
                                item.stationNum.length() != 0 &&
                                Integer.parseInt(item.stationNum) > 0
                                ) {
                            // 정상응답
                            enterNextFragment(item.stationId, item.stationNum, item.stationName, item.latitude, item.longitude, mInitRouteId);
                        }
                        else {
                            // 비정상 응답
                            startGetRouteStationInfoTask(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            listView_route_info.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true, including for a null row, consumes the long press so the
                    // click listener does not also fire.
                    RouteInfoResult item = (RouteInfoResult)parent.getAdapter().getItem(position);
                    if (item == null)
                        return true;
                    // Passes the route values from the arguments and the station values from the
                    // pressed row.
                    favoriteButton(mInitRouteId, mInitRouteNum, item.stationId, item.stationNum, item.stationName, item.latitude, item.longitude, item.lineId, item.bStopId);
                    return true;
                }
            });

            webview_route_info = (WebView)view.findViewById(R.id.webview_route_info);
            webview_route_info.getSettings().setJavaScriptEnabled(true);
            webview_route_info.getSettings().setBuiltInZoomControls(true);

            relativelayout_include_webview = (RelativeLayout)view.findViewById(R.id.relativelayout_include_webview);

            progress_webview = (ProgressWheel)view.findViewById(R.id.progress_webview);
        }
    }



    private void init() {
        initBundle();
        initActionBar();

        // A non-empty adapter means this fragment already loaded data and only its view was
        // rebuilt, so it goes straight to a live fetch. Otherwise the cache task runs first and
        // may start the live fetch itself.
        if (mRouteInfoResultListAdapter != null && mRouteInfoResultListAdapter.getList() != null && mRouteInfoResultListAdapter.getList().size() > 0)
            startGetRouteInfoTask(mInitRouteId);
        else
            startGetRouteInfoCacheTask(mInitRouteId);
    }

    private void initBundle() {
        Bundle bundle = getArguments();
        // Reads the arguments only on the first call per instance.
        if (bundle != null && mInitRouteId == null) {
            mInitRouteId = bundle.getString("routeId");
            mInitRouteNum = bundle.getString("routeNum");
            mSelectedStationId = bundle.getString("selectedStationId");
            if (mRouteInfoResultListAdapter != null)
                mRouteInfoResultListAdapter.setSelectedStationId(mSelectedStationId);
        }
    }

    @Override
    public void initActionBar() {
        // Concatenating with "" turns a null route number into the text "null" instead of passing
        // null to setTitle.
        mActivity.setTitle(mInitRouteNum + "");
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.getSupportActionBar().setHomeButtonEnabled(true);

        // This makes the framework call onCreateOptionsMenu, and the invalidation rebuilds the
        // menu so the favorite icon matches the database.
        setHasOptionsMenu(true);
        mActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so that setProgressing can find the refresh item later.
        mMenu = menu;
        inflater.inflate(R.menu.route_info_menu, menu);

        // The heart icon shows whether this route is stored as a favorite.
        boolean isFavorite = DBManager
                .getInstance(getActivity().getApplicationContext(), "BusanPersonalData.db")
                .isExistPersonalRouteFavorite(mInitRouteId);
        MenuItem menuItem = menu.findItem(R.id.route_info_menu_favorite);
        if (isFavorite)
            menuItem.setIcon(R.drawable.ic_action_heart_full);
        else
            menuItem.setIcon(R.drawable.ic_action_heart_empty);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a route id, every item goes straight to the base class and no database call is
        // made.
        if (mInitRouteId == null)
            return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.route_info_menu_favorite: {
                // The stored state is read again on each tap rather than from a flag, so the
                // toggle and its icon always follow the database.
                boolean isFavorite = DBManager
                        .getInstance(getActivity(), "BusanPersonalData.db")
                        .isExistPersonalRouteFavorite(mInitRouteId);
                if (isFavorite) {
                    DBManager.getInstance(getActivity(), "BusanPersonalData.db").deletePersonalRouteFavorite(mInitRouteId);
                    item.setIcon(R.drawable.ic_action_heart_empty);
                    showInfoToast("즐겨찾기 삭제");
                } else {
                    DBManager.getInstance(getActivity(), "BusanPersonalData.db").insertPersonalRouteFavorite(mInitRouteId, mInitRouteNum);
                    item.setIcon(R.drawable.ic_action_heart_full);
                    showInfoToast("즐겨찾기 추가");
                }
                break;
            }
            case R.id.route_info_menu_refresh: {
                // With the web overlay shown, refresh reloads the page. Otherwise it restarts the
                // live fetch, whose completion also re-arms auto refresh.
                if (mViewHolder.relativelayout_include_webview.getVisibility() == View.VISIBLE)
                    mViewHolder.webview_route_info.reload();
                else
                    startGetRouteInfoTask(mInitRouteId);
                break;
            }
            case R.id.route_info_menu_weblink: {
                // The same item opens and closes the overlay, depending on its current visibility.
                if (mViewHolder.relativelayout_include_webview.getVisibility() == View.VISIBLE) {
                    endWebLink();
                }
                else
                    startWebLink(mInitRouteNum);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void startWebLink(String routeNum) {
        // Converts the route number into the value sent as the BNUM query parameter.
        String routeUrlName = RouteTypeUtil.makeRouteUrlName(routeNum);
        mViewHolder.relativelayout_include_webview.setVisibility(View.VISIBLE);
        mViewHolder.webview_route_info.loadUrl("http://" + BusConstants.host("203.0.113.10") + "/bims_web/popup2/RealTimeBus.aspx?BNUM="+routeUrlName);
        // Shows the progress wheel while the page loads and hides it once progress reaches 100.
        mViewHolder.webview_route_info.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                //Make the bar disappear after URL is loaded
                if(progress == 100) {
                    mViewHolder.progress_webview.setVisibility(View.INVISIBLE);
                }
                else {
                    mViewHolder.progress_webview.setVisibility(View.VISIBLE);
                }
            }
        });
        mViewHolder.webview_route_info.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the wheel on a load error, since progress may never reach 100 in that
                // case.
                mViewHolder.progress_webview.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mViewHolder.progress_webview.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void endWebLink() {
        // Only the overlay is hidden. The WebView keeps its page until startWebLink loads the URL
        // again.
        mViewHolder.relativelayout_include_webview.setVisibility(View.INVISIBLE);
    }

    //////////////////////////////////////// [ GetRouteInfoCacheTask ] ////////////////////////////////////////

    private void startGetRouteInfoCacheTask(String routeId) {
        // An AsyncTask object can be executed only once, so each start builds a new one, and a
        // previous task is cancelled first.
        if (mGetRouteInfoCacheTask == null) {
            mGetRouteInfoCacheTask = new GetRouteInfoCacheTask(
                    getActivity(),
                    routeId,
                    getRouteInfoCacheTaskListener
            );
        }
        else {
            mGetRouteInfoCacheTask.cancel(true);
            mGetRouteInfoCacheTask = null;
            mGetRouteInfoCacheTask = new GetRouteInfoCacheTask(
                    getActivity(),
                    routeId,
                    getRouteInfoCacheTaskListener
            );
        }

        // The thread pool lets the three task kinds run side by side instead of queuing one after
        // another on the default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mGetRouteInfoCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            mGetRouteInfoCacheTask.execute();
    }

    /**
     * The cache listener shows no progress indicator, because only the live fetch toggles it.
     */
    public GetRouteInfoCacheTask.GetRouteInfoCacheTaskListener getRouteInfoCacheTaskListener = new GetRouteInfoCacheTask.GetRouteInfoCacheTaskListener() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(
                ArrayList<RouteInfoResult> itemList,
                Route route,
                ArrayList<String> favoriteStationList
        ) {
            // A null or empty cached list leaves the current rows in place instead of clearing
            // them.
            if (itemList != null && itemList.size() > 0){
                if (mRouteInfoResultListAdapter != null)
                    mRouteInfoResultListAdapter.setItemList(itemList);
            }

            // Unlike the live listener, this one replaces mRoute whenever the cache returns a
            // route.
            if (route != null) {
                mRoute = route;
                if (mRouteInfoResultListAdapter != null)
                    mRouteInfoResultListAdapter.setRouteInfo(mRoute);
            }

            if (favoriteStationList != null) {
                mFavoriteStationList = favoriteStationList;
                if (mRouteInfoResultListAdapter != null)
                    mRouteInfoResultListAdapter.setFavoriteStationList(mFavoriteStationList);
            }

            if (mRouteInfoResultListAdapter != null)
                mRouteInfoResultListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStartWebConnect(String routeId) {
            startGetRouteInfoTask(routeId);
        }

        @Override
        public void onCanceled() {

        }
    };

    //////////////////////////////////////// [ GetRouteInfoTask ] ////////////////////////////////////////

    private void startGetRouteInfoTask(String routeId) {
        // The live task receives the adapter's current list, or null when no adapter exists yet.
        ArrayList<RouteInfoResult> itemList = null;

        if (mRouteInfoResultListAdapter != null)
            itemList = mRouteInfoResultListAdapter.getList();

        if (mGetRouteInfoTask == null) {
            mGetRouteInfoTask = new GetRouteInfoTask(
                    getActivity(),
                    routeId,
                    itemList,
                    getRouteInfoTaskListener
            );
        }
        else {
            mGetRouteInfoTask.cancel(true);
            mGetRouteInfoTask = null;
            mGetRouteInfoTask = new GetRouteInfoTask(
                    getActivity(),
                    routeId,
                    itemList,
                    getRouteInfoTaskListener
            );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mGetRouteInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            mGetRouteInfoTask.execute();
    }

    public GetRouteInfoTask.GetRouteInfoTaskListener getRouteInfoTaskListener = new GetRouteInfoTask.GetRouteInfoTaskListener() {
        @Override
        public void onPreExecute() {
            // Turns the refresh menu item into a spinner until onPostExecute or onCanceled turns
            // it back.
            setProgressing(true);
        }

        @Override
        public void onPostExecute(
                ArrayList<RouteInfoResult> itemList,
                Route route,
                ArrayList<String> favoriteStationList
        ) {
            try {
                setProgressing(false);

                // As with the cache, an empty or null result keeps the rows already shown.
                if (itemList != null && itemList.size() > 0){
                    if (mRouteInfoResultListAdapter != null)
                        mRouteInfoResultListAdapter.setItemList(itemList);
                }

                // Keeps whichever route arrived first, whether from the cache or an earlier fetch,
                // so later live results never replace it.
                if (mRoute == null) {
                    mRoute = route;
                    if (mRouteInfoResultListAdapter != null)
                        mRouteInfoResultListAdapter.setRouteInfo(mRoute);
                }

                if (favoriteStationList != null) {
                    mFavoriteStationList = favoriteStationList;
                    if (mRouteInfoResultListAdapter != null)
                        mRouteInfoResultListAdapter.setFavoriteStationList(mFavoriteStationList);
                }

                if (mRouteInfoResultListAdapter != null)
                    mRouteInfoResultListAdapter.notifyDataSetChanged();

                // A refresh time of 0 turns auto refresh off
                int refreshTime = SharedPreferenceManager.getRefreshTime(getActivity());
                if (refreshTime != 0) {
                    // Only one auto refresh may be pending. Each finished fetch schedules the next
                    // one, so this forms a loop that runs until onPause or onDetach removes the
                    // callback.
                    if (mAutoRefreshHandle != null && mAutoRefreshRunnable != null) {
                        mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
                    }
                    // Both fields are replaced with new objects, so onPause and onDetach always
                    // act on the runnable that is actually pending.
                    mAutoRefreshRunnable = null;
                    mAutoRefreshHandle = null;

                    mAutoRefreshRunnable = new Runnable() {
                        @Override
                        public void run() {
                            startGetRouteInfoTask(mInitRouteId);
                        }
                    };
                    mAutoRefreshHandle = new Handler();
                    // refreshTime is passed as the delay in milliseconds, so a value of 15000
                    // refetches 15 seconds after each completed fetch. While the screen is not
                    // resumed, onResume posts it instead.
                    if (isResumed())
                        mAutoRefreshHandle.postDelayed(mAutoRefreshRunnable, refreshTime);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCanceled() {
            // A cancelled fetch clears the spinner but schedules no next refresh. The loop
            // continues only when a later fetch completes or onResume posts the existing runnable.
            setProgressing(false);
        }
    };

    //////////////////////////////////////// [ GetRouteStationInfoTask ] ////////////////////////////////////////

    private void startGetRouteStationInfoTask(RouteInfoResult routeInfoResult) {
        if (mGetRouteStationInfoTask == null) {
            mGetRouteStationInfoTask = new GetRouteStationInfoTask(
                    getActivity(),
                    routeInfoResult,
                    getRouteStationInfoTaskListener
            );
        }
        else {
            mGetRouteStationInfoTask.cancel(true);
            mGetRouteStationInfoTask = null;
            mGetRouteStationInfoTask = new GetRouteStationInfoTask(
                    getActivity(),
                    routeInfoResult,
                    getRouteStationInfoTaskListener
            );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mGetRouteStationInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            mGetRouteStationInfoTask.execute();
    }

    public GetRouteStationInfoTask.GetRouteStationInfoTaskListener getRouteStationInfoTaskListener = new GetRouteStationInfoTask.GetRouteStationInfoTaskListener() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(
                RouteInfoResult routeInfoResult,
                ArrayList<ArriveInfo> arriveInfoList
        ) {
            // The arrival list is stored on the returned row object, and the adapter is then told
            // to redraw. A result missing either part changes nothing.
            if (routeInfoResult != null && arriveInfoList != null) {
                routeInfoResult.arriveInfoList = arriveInfoList;
                if (mRouteInfoResultListAdapter != null)
                    mRouteInfoResultListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCanceled() {

        }
    };

    //////////////////////////////////////// [ SET PROGRESS ON / OFF ] ////////////////////////////////////////

    public void setProgressing(boolean isProgress) {
        // While a fetch runs, the refresh item's view is swapped for a progress layout, and
        // passing null restores the normal item. Errors are printed so that a failed menu update
        // never interrupts a fetch callback.
        try {
            if (mMenu != null) {
                MenuItem mi = mMenu.findItem(R.id.route_info_menu_refresh);
                if (mi != null) {
                    if (isProgress) {
                        MenuItemCompat.setActionView(mi, R.layout.actionbar_indeterminate_progress);
                    }
                    else {
                        MenuItemCompat.setActionView(mi, null);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////// [ TOAST ] ////////////////////////////////////////

    private void showWarningToast(String msg) {
        // Delegates to the two-argument form with -1, which shows a short toast.
        showWarningToast(msg, -1);
    }

    private void showWarningToast(String msg, int duration) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Delegates to the two-argument form with -1, which shows a short toast.
     */
    private void showInfoToast(String msg) {
        showInfoToast(msg, -1);
    }

    private void showInfoToast(String msg, int duration) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    //////////////////////////////////////// [ FAVORITE BUTTON ] ////////////////////////////////////////

    public void favoriteButton(
            String routeId,
            String routeNum,
            String stationId,
            String stationNum,
            String stationName,
            String latitude,
            String longitude,
            String lineId,
            String bStopId
    ) {


        // A station favorite is keyed by the route and station pair, so the same station can be a
        // favorite for several routes.
        boolean isFavorite = DBManager
                .getInstance(getActivity(), "BusanPersonalData.db")
                .isExistPersonalRouteStationFavorite(
                        routeId,
                        stationId
                );

        if (isFavorite) {
            DBManager
                    .getInstance(getActivity(), "BusanPersonalData.db")
                    .deletePersonalRouteStationFavorite(
                            routeId,
                            stationId
                    );
            // Updates the adapter's favorite list in place, so the row redraws without reloading
            // from the database.
            mRouteInfoResultListAdapter.deleteFavoriteStationList(stationId);
            mRouteInfoResultListAdapter.notifyDataSetChanged();
            showInfoToast("즐겨찾기 삭제");
        }
        else {
            try {
                // The count query takes no route or station, so the limit applies to one overall
                // total. If the query throws, the empty catch skips the limit check and the insert
                // goes ahead.
                int favoriteCount = DBManager
                        .getInstance(getActivity(), "BusanPersonalData.db")
                        .getPersonalRouteStationFavoriteCount();
                // With 7 favorites stored, 7 > 6 blocks the insert with a warning. With 6 stored,
                // the insert goes ahead and makes 7, the most allowed.
                if (favoriteCount > 6) {
                    showWarningToast("버스&정류소 즐겨찾기는 7개까지 가능합니다.");
                    return;
                }
            } catch (Exception e) {
            }

            DBManager
                    .getInstance(getActivity(), "BusanPersonalData.db")
                    .insertPersonalRouteStationFavorite(
                            routeId,
                            routeNum,
                            stationId,
                            stationNum,
                            stationName,
                            latitude,
                            longitude,
                            lineId,
                            bStopId
                    );
            // Mirrors the new database row in the adapter, so the pressed station shows as a
            // favorite right away.
            mRouteInfoResultListAdapter.insertFavoriteStationList(stationId);
            mRouteInfoResultListAdapter.notifyDataSetChanged();
            showInfoToast("즐겨찾기 추가");
        }

    }
}
