/*
 * Shows the bus routes that serve one stop, with arrival times, a sliding detail panel for each
 * route, an optional map of the stop, and favorite toggles kept in a local database. Each view
 * creation first runs a cache task. Its listener either shows the cached list or hands over to a
 * web task, whose listener fills the list again and schedules the next web refresh on a Handler.
 * The open panel's route and the route still waiting to be opened are shared by both listeners,
 * the list click handler and the favorite buttons. Auto refresh is posted only while the fragment
 * is resumed, removed in onPause and posted again in onResume.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norratec.mobile.busanbus.MainActivity;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.adapter.StationInfoResultListAdapter;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.StationInfoResult;
import com.norratec.mobile.busanbus.fragments.tasks.station.info.GetStationInfoCacheTask;
import com.norratec.mobile.busanbus.fragments.tasks.station.info.GetStationInfoTask;
import com.norratec.mobile.busanbus.utils.SharedPreferenceManager;

import java.util.ArrayList;

/**
 * Stop details come only from the argument bundle built by newInstance. The mInit fields hold them
 * for the fragment's life and feed every task, the title, the map marker and every favorite call.
 */
public class StationInfoFragment extends BaseFragment {
    /**
     * Rebuilt on each onCreateView. The listeners and back handling read it, so they rely on a
     * view having been created.
     */
    private ViewHolder mViewHolder;
    /**
     * Created lazily by showMap and set back to null by hideMap, so each opening of the map builds
     * a fresh map fragment.
     */
    private SupportMapFragment mMapFragment = null;
    private GoogleMap mGoogleMap;

    private StationInfoResultListAdapter mStationInfoResultListAdapter;
    /**
     * Route whose detail panel was last opened or tapped. Web results replace it with the newer
     * entry for the same route id, so the arrival text and favorite buttons act on current data.
     */
    private StationInfoResult popupStationInfoResult;

    private String mInitStationId;
    private String mInitStationNum;
    private String mInitStationName;
    private String mInitLatitude;
    private String mInitLongitude;
    /**
     * Route to open automatically once a result containing it arrives. It is set to null after the
     * panel is shown, so later refreshes do not reopen it.
     */
    private String mSelectedRouteId;

    private GetStationInfoCacheTask mGetStationInfoCacheTask;
    /**
     * Cache listener. Its onStartWebConnect is how the cache task hands off to the web task for
     * the given stop.
     */
    private GetStationInfoCacheTask.GetStationInfoCacheTaskListener getStationInfoCacheTaskListener = new GetStationInfoCacheTask.GetStationInfoCacheTaskListener() {

        @Override
        public void onPreExecute() {
            try {
                setProgressing(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPostExecute(ArrayList<StationInfoResult> stationInfoResultArrayList) {
            // Progress is cleared before the null check, so an empty cache read still removes the
            // spinner.
            setProgressing(false);

            // A null cache result skips both the list update and the pending-route check, leaving
            // the list as it was.
            if (stationInfoResultArrayList == null) {
                return;
            }
            mStationInfoResultListAdapter.setItemList(stationInfoResultArrayList);
            mStationInfoResultListAdapter.notifyDataSetChanged();

            // 선택된 노선이 있으면 바로 띄워줌
            if (mSelectedRouteId != null && mViewHolder.relativelayout_route_profile.getVisibility() == View.INVISIBLE) {
                // The loop continues after a match. Because the id is cleared as soon as the panel
                // opens, no later entry can match and open it a second time.
                for (StationInfoResult stationInfoResult : stationInfoResultArrayList) {
                    if (stationInfoResult != null && stationInfoResult.routeId.equals(mSelectedRouteId)) {
                        popupStationInfoResult = stationInfoResult;
                        setSlideUpRouteDetailInfo(popupStationInfoResult);
                        mSelectedRouteId = null;
                    }
                }
            }
        }

        @Override
        public void onStartWebConnect(String stationId) {
            setProgressing(false);
            startGetStationInfoTask(stationId);
        }

        @Override
        public void onCanceled() {
            setProgressing(false);
        }
    };
    private GetStationInfoTask mGetStationInfoTask;
    /**
     * Web listener. Besides refreshing the list, it is the only place that creates the auto
     * refresh runnable, so each finished fetch arms the next one.
     */
    private GetStationInfoTask.GetStationInfoTaskListener getStationInfoTaskListener = new GetStationInfoTask.GetStationInfoTaskListener() {

        @Override
        public void onPreExecute() {
            setProgressing(true);
        }

        @Override
        public void onPostExecute(ArrayList<StationInfoResult> stationInfoResultArrayList) {
            try {
                setProgressing(false);

                // A null or empty result leaves the previous list on screen, but the refresh below
                // is still scheduled.
                if (stationInfoResultArrayList != null && stationInfoResultArrayList.size() > 0) {
                    mStationInfoResultListAdapter.setItemList(stationInfoResultArrayList);
                    mStationInfoResultListAdapter.notifyDataSetChanged();

                    // 상세보기 중인 노선 정보 처리. Without a panel yet, the selected route is
                    // looked up, so that the panel opens from this result too.
                    String popupRouteId = popupStationInfoResult != null ? popupStationInfoResult.routeId : mSelectedRouteId;
                    // Example: if the panel last showed route "A" and the bundle asked for "B",
                    // "A" is looked up and "B" opens only if it equals "A". With no panel route
                    // yet, the pending id is used.
                    if (popupRouteId != null) {
                        for (StationInfoResult stationInfoResult : stationInfoResultArrayList) {
                            if (stationInfoResult.routeId.equals(popupRouteId)) {
                                // 도착 정보 갱신
                                setRouteDetailInfoView(stationInfoResult);
                                // The fresh object replaces the old one even while the panel is
                                // hidden, so reopening the panel or toggling a favorite uses this
                                // data.
                                popupStationInfoResult = stationInfoResult;

                                // Opens the panel only for the pending route and only while it is
                                // hidden, so a refresh never replays the slide on a panel already
                                // on screen.
                                if (mSelectedRouteId != null && mViewHolder.relativelayout_route_profile.getVisibility() == View.INVISIBLE) {
                                    if (stationInfoResult.routeId.equals(mSelectedRouteId)) {
                                        setSlideUpRouteDetailInfo(popupStationInfoResult);
                                        mSelectedRouteId = null;
                                    }
                                }

                                // Stops at the first entry with the matching route id.
                                break;
                            }
                        }
                    }
                }

                // 자동 갱신 설정 처리
                int nextRefreshTime = SharedPreferenceManager.getRefreshTime(getActivity());
                // A refresh time of 0 turns auto refresh off. Any other value is a delay in
                // milliseconds: for example, 30000 gives one fetch about every 30 seconds while
                // the screen stays resumed.
                if (nextRefreshTime != 0) {
                    // The old runnable is removed first, so at most one refresh is pending.
                    // Without this, a manual refresh landing during an automatic cycle would leave
                    // two posts and double the fetch rate.
                    if (mAutoRefreshHandle != null && mAutoRefreshRunnable != null) {
                        mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
                    }
                    mAutoRefreshRunnable = null;
                    mAutoRefreshHandle = null;

                    mAutoRefreshRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Reads mInitStationId when it fires, so auto refresh always reloads
                            // the stop this fragment was opened with.
                            startGetStationInfoTask(mInitStationId);
                        }
                    };

                    // new Handler() binds to the looper of the thread running this callback, and
                    // the runnable later runs on that same thread.
                    mAutoRefreshHandle = new Handler();
                    // The delay is in milliseconds and runs on the main thread's looper. While
                    // the screen is not resumed, onResume posts it instead.
                    if (isResumed())
                        mAutoRefreshHandle.postDelayed(mAutoRefreshRunnable, nextRefreshTime);
                }

            } catch (Exception e) {
                // Any exception from the list update or the scheduling is printed and not
                // rethrown.
                e.printStackTrace();
            }
        }

        @Override
        public void onCanceled() {
            setProgressing(false);
        }
    };

    /**
     * Kept from onCreateOptionsMenu so setProgressing can reach the refresh item. It stays null
     * until the menu is built, so setProgressing does nothing before then.
     */
    private Menu mMenu;
    /**
     * Both stay null until the first web result with a nonzero refresh time, so onPause and
     * onResume do nothing before that.
     */
    private Handler mAutoRefreshHandle;
    private Runnable mAutoRefreshRunnable;


    /**
     * Arguments are stored in a Bundle so the system can recreate the fragment with them.
     * Coordinates stay strings and are parsed only when the map opens.
     */
    public static StationInfoFragment newInstance(String stationId, String stationNum, String stationName, String latitude, String longitude) {
        StationInfoFragment fragment = new StationInfoFragment();
        Bundle args = new Bundle();
        args.putString("stationId", stationId);
        args.putString("stationNum", stationNum);
        args.putString("stationName", stationName);
        args.putString("latitude", latitude);
        args.putString("longitude", longitude);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same arguments plus a route id whose detail panel opens automatically once that route
     * appears in a result.
     */
    public static StationInfoFragment newInstance(String stationId, String stationNum, String stationName, String latitude, String longitude, String selectedRouteId) {
        StationInfoFragment fragment = new StationInfoFragment();
        Bundle args = new Bundle();
        args.putString("stationId", stationId);
        args.putString("stationNum", stationNum);
        args.putString("stationName", stationName);
        args.putString("latitude", latitude);
        args.putString("longitude", longitude);
        args.putString("selectedRouteId", selectedRouteId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every view creation, including a return from the back stack, starts a new cache-then-web
     * load for the stop.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_station_info, container, false);

        // View 초기화
        mViewHolder = new ViewHolder(view);

        // Must follow the ViewHolder. On the first view the adapter is created with a null
        // selection, and initBundle then hands it the real selected route. initActionBar needs the
        // stop name and number that initBundle reads.
        init();

        // cache -> web 접속으로 정류소 정보 갱신
        startGetStationInfoCacheTask(mInitStationId);

        return view;
    }

    /**
     * Auto refresh waits while another screen covers this one or the app is in the background.
     */
    @Override
    public void onPause() {
        // The handler and runnable are kept, so onResume can post the same runnable again.
        if (mAutoRefreshHandle != null) {
            mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the current setting, so a changed refresh time takes effect on return. A setting
        // of 0 leaves refresh off.
        int nextRefreshTime = SharedPreferenceManager.getRefreshTime(getActivity());
        if (mAutoRefreshHandle != null && nextRefreshTime != 0) {
            mAutoRefreshHandle.postDelayed(mAutoRefreshRunnable, nextRefreshTime);
        }
    }

    @Override
    public void onDetach() {
        // Removes the pending refresh and drops both references. When no refresh was ever
        // scheduled the handler is null, and the catch covers that case.
        try {
            mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
            mAutoRefreshRunnable = null;
            mAutoRefreshHandle = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Prepares the Maps SDK so the BitmapDescriptorFactory and CameraUpdateFactory calls
            // in showMap can be used. A failure here is only printed.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when an overlay was open, so one back press closes the map and the route panel
     * together instead of leaving the screen.
     */
    @Override
    public boolean onBackPressed() {
        // 지도보기, 상세정보 화면이 있을 경우 먼저 back 처리
        if (mViewHolder.relativelayout_map.getVisibility() == View.VISIBLE ||
                mViewHolder.relativelayout_route_profile.getVisibility() == View.VISIBLE) {
            // Both are called because either check may have matched. Each one skips a layout that
            // is already invisible.
            hideMap();
            hideRouteDetailInfoView();

            return true;
        }

        return super.onBackPressed();
    }

    private void init() {
        initBundle();
        initActionBar();
    }
    /**
     * Runs only while mInitStationName is null. When the view is recreated for the same instance
     * the fields are kept, and a route that was already opened and cleared is not restored from
     * the bundle.
     */
    private void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null && this.mInitStationName == null) {
            mSelectedRouteId = bundle.getString("selectedRouteId");
            mInitStationId = bundle.getString("stationId");
            mInitStationNum = bundle.getString("stationNum");
            mInitStationName = bundle.getString("stationName");
            mInitLatitude = bundle.getString("latitude");
            mInitLongitude = bundle.getString("longitude");

            if (mStationInfoResultListAdapter != null) {
                mStationInfoResultListAdapter.setSelectedRouteInfo(mSelectedRouteId);
            }
        }
    }

    /**
     * Casts the host to MainActivity, so this path works only inside that activity. The stop id is
     * passed along with the route id and number.
     */
    private void enterNextFragment(StationInfoResult stationInfoResult) {
        ((MainActivity)getActivity()).changeToRouteInfoFragment(stationInfoResult.routeId, stationInfoResult.routeNum, mInitStationId);
    }

    @Override
    public void initActionBar() {
        // The title reads "name [number]": for example, a stop named X with number 123 shows "X
        // [123]". A null value is printed as the text null.
        mActivity.setTitle(mInitStationName+" ["+mInitStationNum+"]");
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.getSupportActionBar().setHomeButtonEnabled(true);
        // Required for onCreateOptionsMenu to be called. The invalidate makes the activity rebuild
        // its menu so this fragment's items appear.
        setHasOptionsMenu(true);
        mActivity.supportInvalidateOptionsMenu();
    }

    @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        inflater.inflate(R.menu.station_info_menu, menu);

        // The heart icon is read from the database each time the menu is built, so it matches
        // favorites changed elsewhere.
        boolean isExistFavorite = DBManager.getInstance(getActivity().getApplicationContext(),
                "BusanPersonalData.db").isExistPersonalStationFavorite(mInitStationId);

        MenuItem favorite_item = menu.findItem(R.id.station_info_menu_favorite);
        if (isExistFavorite) {
            favorite_item.setIcon(R.drawable.ic_action_heart_full);
        } else {
            favorite_item.setIcon(R.drawable.ic_action_heart_empty);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         switch (item.getItemId()) {
             // Toggles the stop favorite. An existing record is deleted; otherwise one is inserted
             // with the stop's number, name and coordinates.
             case R.id.station_info_menu_favorite: {
                 // 정류소 즐겨찾기 추가 및 삭제
                 if (DBManager.getInstance(getActivity(), "BusanPersonalData.db").isExistPersonalStationFavorite(mInitStationId)) {
                     // 이미 저장되어 있으면, 삭제
                     DBManager.getInstance(getActivity(), "BusanPersonalData.db").deletePersonalStationFavorite(mInitStationId);
                     item.setIcon(R.drawable.ic_action_heart_empty);
                     showInfoToast("즐겨찾기 삭제");
                 } else {
                     // 아니면 추가
                     if (mInitStationId == null) {
                        // Without a stop id nothing is inserted, and the icon and toast stay
                        // unchanged.
                        break;
                     }
                     DBManager.getInstance(getActivity(), "BusanPersonalData.db").insertPersonalStationFavorite(
                             mInitStationId, mInitStationNum, mInitStationName, mInitLatitude, mInitLongitude);
                     item.setIcon(R.drawable.ic_action_heart_full);
                     showInfoToast("즐겨찾기 추가");
                 }
                 break;
             }

             case R.id.station_info_menu_location: {
                 // The map item does nothing when either coordinate is missing.
                 if (mInitLatitude != null && mInitLongitude != null) {
                     toggleMap();
                 }
                 break;
             }

             case R.id.station_info_menu_refresh: {
                 // Manual refresh goes straight to the web task, skipping the cache. Starting it
                 // cancels any web task still running.
                 startGetStationInfoTask(mInitStationId);
                 break;
             }
         }

         // Every branch falls through to the superclass, so it also sees the item after it is
         // handled here.
         return super.onOptionsItemSelected(item);
     }

    public void setFavorite(boolean isFavorite) {

    }

    /**
     * While a task runs, the refresh item's icon is replaced by an indeterminate progress layout;
     * a null action view restores the icon. Before the menu exists this does nothing.
     */
    public void setProgressing(boolean isProgressing) {
        try {
            if (mMenu != null) {
                MenuItem miActionProgressItem = mMenu.findItem(R.id.station_info_menu_refresh);
                if (miActionProgressItem != null) {
                    if(isProgressing) {
                        MenuItemCompat.setActionView(miActionProgressItem, R.layout.actionbar_indeterminate_progress);
                    } else {
                        MenuItemCompat.setActionView(miActionProgressItem, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleMap() {
        if (mViewHolder.relativelayout_map.getVisibility() == View.VISIBLE) {
            hideMap();
        } else {
            showMap();
        }
    }
    /**
     * Slides the map layout in from the right: the translation starts one view width away (1.0
     * relative to self) while the layout fades from 0 to 1, both over 250 ms.
     */
    private void showMap() {
        // 이미 보여지고 있으면 재설정 안함
        if (mViewHolder.relativelayout_map.getVisibility() == View.VISIBLE) {
            return;
        }

        // configure animation
        mViewHolder.relativelayout_map.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        Animation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
        animationAlpha.setDuration(250);
        animationSet.addAnimation(animationAlpha);
        Animation animationSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animationSlide.setDuration(250);
        animationSlide.setFillEnabled(true);
        animationSet.addAnimation(animationSlide);
        mViewHolder.relativelayout_map.startAnimation(animationSet);

        // The map fragment is added only when none exists and not while the activity is finishing.
        if (mMapFragment == null && !getActivity().isFinishing()) {
            try {
                mMapFragment = new SupportMapFragment();
                FragmentManager childFm = getChildFragmentManager();
                childFm.beginTransaction().add(R.id.relativelayout_map, mMapFragment).commit();
                // Runs the add immediately, so the map fragment is attached before getMapAsync is
                // called on it.
                childFm.executePendingTransactions();
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mGoogleMap = googleMap;

                        if (mGoogleMap != null) {
                            try {
                                // A null or non-numeric coordinate throws here. The exception is
                                // printed, and the map is left without a camera move or marker.
                                Double longitude = Double.parseDouble(mInitLongitude);
                                Double latitude = Double.parseDouble(mInitLatitude);

                                LatLng latLng = new LatLng(longitude + 0.0003 /* add loc */, latitude);
                                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                // Moves and then zooms to level 17 without animation, so the map
                                // opens already centered at that zoom.
                                mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(17));

                                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

                                // A tap anywhere on the map closes the route panel.
                                mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(LatLng latLng) {
                                        setLayoutAnimSlideDown(mViewHolder.relativelayout_route_profile);
                                    }
                                });

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_red_small));
                                markerOptions.position(latLng);
                                markerOptions.title(mInitStationName);
                                markerOptions.snippet(mInitStationNum);
                                // The info window opens at once, showing the stop name as title
                                // and the stop number as snippet.
                                mGoogleMap.addMarker(markerOptions).showInfoWindow();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fades the map out over 150 ms (300/2), hides the layout, and removes the map fragment so
     * showMap builds a new one next time.
     */
    private void hideMap() {
        // Does nothing before the first view has been created.
        if (mViewHolder != null) {
            if (mViewHolder.relativelayout_map.getVisibility() != View.INVISIBLE) {
                // configure animation
                AnimationSet animationSet = new AnimationSet(true);
                Animation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
                animationAlpha.setDuration(300/2);
                animationSet.addAnimation(animationAlpha);
                mViewHolder.relativelayout_map.startAnimation(animationSet);
                mViewHolder.relativelayout_map.setVisibility(View.INVISIBLE);

                FragmentManager fm = getChildFragmentManager();
                fm.beginTransaction().remove(mMapFragment).commit();

                mMapFragment = null;
            }
        }
    }

    /**
     * Only fades, over 150 ms. It returns early when the layout is already invisible, so a
     * repeated hide does not replay the fade.
     */
    private void setLayoutAnimSlideDown(ViewGroup layout) {
        if (layout.getVisibility() == View.INVISIBLE) {
            return;
        }

        AnimationSet animationSet = new AnimationSet(true);
        Animation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
        animationAlpha.setDuration(300/2);
        animationSet.addAnimation(animationAlpha);

        layout.startAnimation(animationSet);
        layout.setVisibility(View.INVISIBLE);
    }
    /**
     * Makes the layout visible, then fades it in while sliding it up from one view height below
     * its place, both over 250 ms. A layout that is already visible is left as is.
     */
    private void setLayoutAnimSlideUp(ViewGroup layout) {
        if (layout.getVisibility() == View.VISIBLE) {
            return;
        }
        layout.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        Animation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
        animationAlpha.setDuration(250);
        animationSet.addAnimation(animationAlpha);
        Animation animationSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animationSlide.setDuration(250);
        animationSlide.setFillEnabled(true);
        animationSet.addAnimation(animationSlide);
        layout.startAnimation(animationSet);
    }

    /**
     * Shows the panel for the tapped route when it is hidden. When it is visible, any tap closes
     * it, even a tap on a different route.
     */
    private void toggleRouteDetailInfo(StationInfoResult stationInfoResult) {
        if (mViewHolder.relativelayout_route_profile.getVisibility() == View.INVISIBLE) {
            setSlideUpRouteDetailInfo(stationInfoResult);
        } else {
            hideRouteDetailInfoView();
        }
    }
    private void hideRouteDetailInfoView() {
        if (mViewHolder != null) {
            setLayoutAnimSlideDown(mViewHolder.relativelayout_route_profile);
        }
    }
    /**
     * Only the arrival text is updated. The title and favorite state are set by
     * setSlideUpRouteDetailInfo.
     */
    private void setRouteDetailInfoView(StationInfoResult stationInfoResult) {
        mViewHolder.textview_route_time_info.setText(stationInfoResult.getArriveTime(getActivity()));
    }

    /**
     * Fills the panel's route number and the favorite state for this route at this stop from the
     * database, records the route as the open one, then slides the panel up.
     */
    private void setSlideUpRouteDetailInfo(StationInfoResult stationInfoResult) {
        // set favorite status and info view
        mViewHolder.textview_title.setText(stationInfoResult.routeNum);
        boolean isFavorite = DBManager.getInstance(getActivity(), "BusanPersonalData.db").isExistPersonalRouteStationFavorite(stationInfoResult.routeId, mInitStationId);
        if (!isFavorite) {
            // 즐겨찾기 미추가
            mViewHolder.imageview_favorite_image.setImageResource(R.drawable.ic_action_heart_empty);
            mViewHolder.button_add_favorite.setText("버스&정류소 즐겨찾기 추가");
        } else {
            mViewHolder.imageview_favorite_image.setImageResource(R.drawable.ic_action_heart_full);
            mViewHolder.button_add_favorite.setText("버스&정류소 즐겨찾기 삭제");
        }

        popupStationInfoResult = stationInfoResult;
        setRouteDetailInfoView(popupStationInfoResult);
        setLayoutAnimSlideUp(mViewHolder.relativelayout_route_profile);
    }

    /**
     * Cancels a running cache task before creating a new one. Every instance shares one listener.
     */
    private void startGetStationInfoCacheTask(String stationId) {
        if (mGetStationInfoCacheTask == null) {
            mGetStationInfoCacheTask = new GetStationInfoCacheTask(getActivity(), stationId, getStationInfoCacheTaskListener);

        } else {
            mGetStationInfoCacheTask.cancel(true);
            mGetStationInfoCacheTask = null;
            mGetStationInfoCacheTask = new GetStationInfoCacheTask(getActivity(), stationId, getStationInfoCacheTaskListener);
        }

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
        // task run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGetStationInfoCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetStationInfoCacheTask.execute();
        }
    }

    /**
     * Same pattern for the web task. Each call, whether from the menu, auto refresh or the cache
     * hand-off, cancels the previous fetch before starting a new one.
     */
    private void startGetStationInfoTask(String stationId) {
        if (mGetStationInfoTask == null) {
            mGetStationInfoTask = new GetStationInfoTask(getActivity(), stationId, getStationInfoTaskListener);

        } else {
            mGetStationInfoTask.cancel(true);
            mGetStationInfoTask = null;
            mGetStationInfoTask = new GetStationInfoTask(getActivity(), stationId, getStationInfoTaskListener);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGetStationInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetStationInfoTask.execute();
        }
    }

    /**
     * Toggles a favorite for a route at a stop, and sets the panel's heart icon and button text to
     * match the new state.
     */
    public void favoriteButton(String routeId, String routeNum, String stationId, String stationNum, String stationName, String latitude, String longitude, String lineId, String bStopId) {
        boolean isFavorite = DBManager.getInstance(getActivity(), "BusanPersonalData.db").isExistPersonalRouteStationFavorite(routeId, stationId);
        if (isFavorite) {
            /* cancel favorite */
            mViewHolder.imageview_favorite_image.setImageResource(R.drawable.ic_action_heart_empty);
            mViewHolder.button_add_favorite.setText("버스&정류소 즐겨찾기 추가");

            // remove favorite data on db
            DBManager.getInstance(getActivity(), "BusanPersonalData.db").deletePersonalRouteStationFavorite(routeId, stationId);
            showInfoToast("즐겨찾기 삭제");
        } else {
            /* add favorite */
            try {
                // Example: with 6 saved, the count is not over 6, so a seventh is added. With 7
                // saved, the warning shows and nothing is inserted. If the count query throws, the
                // add goes ahead.
                int favoriteCount = DBManager.getInstance(getActivity(), "BusanPersonalData.db").getPersonalRouteStationFavoriteCount();
                if (favoriteCount > 6) {
                    showWarningToast("버스&정류소 즐겨찾기는 7개까지 가능합니다.");
                    return;
                }
            } catch (Exception e) {}

            mViewHolder.imageview_favorite_image.setImageResource(R.drawable.ic_action_heart_full);

            DBManager.getInstance(getActivity(), "BusanPersonalData.db").insertPersonalRouteStationFavorite(
                    routeId, routeNum, stationId, stationNum, stationName, latitude, longitude, lineId, bStopId);

            mViewHolder.button_add_favorite.setText("버스&정류소 즐겨찾기 삭제");
            showInfoToast("즐겨찾기 추가");
        }
    }

    private void showWarningToast(String message) {
        showWarningToast(message, -1);
    }
    private void showWarningToast(String message, int duration) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
    private void showInfoToast(String message) {
        showInfoToast(message, -1);
    }
    private void showInfoToast(String message, int duration) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * ViewHolder for Custom Layout View and handle view
     */
    private class ViewHolder {
        public ListView listView;
        public RelativeLayout relativelayout_map;
        public RelativeLayout relativelayout_route_profile;
        public RelativeLayout relativelayout_route_profile_top;
        public ImageView imageview_favorite_image;
        public TextView textview_title;

        public Button button_add_favorite;
        public Button button_redirect_route_info;
        public TextView textview_route_time_info;
        public FrameLayout fragment_station_info_main_layout;

        /**
         * Looks up the views and reuses the adapter kept on the fragment, so its items survive
         * view recreation. It then wires every click and scroll handler.
         */
        public ViewHolder(View view) {
            listView = (ListView) view.findViewById(R.id.listView);
            relativelayout_map = (RelativeLayout) view.findViewById(R.id.relativelayout_map);
            relativelayout_route_profile = (RelativeLayout) view.findViewById(R.id.relativelayout_route_profile);
            relativelayout_route_profile_top = (RelativeLayout) view.findViewById(R.id.relativelayout_route_profile_top);
            imageview_favorite_image = (ImageView) view.findViewById(R.id.imageview_favorite_image);
            textview_title = (TextView) view.findViewById(R.id.textview_title);
            button_add_favorite = (Button) view.findViewById(R.id.button_add_favorite);
            button_redirect_route_info = (Button) view.findViewById(R.id.button_redirect_route_info);
            textview_route_time_info = (TextView) view.findViewById(R.id.textview_route_time_info);

            if (mStationInfoResultListAdapter == null) {
                mStationInfoResultListAdapter = new StationInfoResultListAdapter(getActivity());
                mStationInfoResultListAdapter.setSelectedRouteInfo(mSelectedRouteId);
            }
            listView.setAdapter(mStationInfoResultListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The entry comes from the adapter at that position, so the panel shows the
                    // data currently in that row.
                    final StationInfoResult stationInfoResult = (StationInfoResult) parent.getAdapter().getItem(position);
                    // 상세보기 오픈
                    toggleRouteDetailInfo(stationInfoResult);

                    // 지도보기는 강제 종료
                    popupStationInfoResult = stationInfoResult;
                    // The tapped route is stored after the toggle. It changes even when the tap
                    // closes the panel, so the favorite buttons and the next web refresh follow
                    // the last tapped row.
                    hideMap();
                }
            });
            fragment_station_info_main_layout = (FrameLayout) view.findViewById(R.id.fragment_station_info_main_layout);
            // A tap on the background layout closes both overlays.
            fragment_station_info_main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideMap();
                    hideRouteDetailInfoView();
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Overlays close when the user starts dragging the list; other scroll state
                    // changes leave them open.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        hideMap();
                        hideRouteDetailInfoView();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // The empty listener makes the panel clickable, so taps on it are consumed by the
            // panel instead of reaching the views behind it.
            relativelayout_route_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
            }});

            // The heart and the button call the same toggle with the open route. lineId and
            // bStopId are passed as null.
            imageview_favorite_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoriteButton(popupStationInfoResult.routeId, popupStationInfoResult.routeNum, mInitStationId, mInitStationNum, mInitStationName, mInitLatitude, mInitLongitude ,null, null);
                }
            });
            button_add_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoriteButton(popupStationInfoResult.routeId, popupStationInfoResult.routeNum, mInitStationId, mInitStationNum, mInitStationName, mInitLatitude, mInitLongitude ,null, null);
                }
            });
            button_redirect_route_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupStationInfoResult != null) {
                        // 더블 클릭으로 fragment 중복생성 되지 않도록
                        button_redirect_route_info.setEnabled(false);
                        // The button is disabled and re-enabled after 800 ms, so a double tap
                        // cannot open the route screen twice.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                button_redirect_route_info.setEnabled(true);
                            }
                        }, 800);

                        enterNextFragment(popupStationInfoResult);
                    }
                }
            });
        }
    }
}
