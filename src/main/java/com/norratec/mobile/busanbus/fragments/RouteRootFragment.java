/*
 * Runs a bus route search screen, where a text field and a search icon feed a keyword into a chain
 * of background tasks and a pinned-section list shows either recent searches or search results.
 * onCreateView builds the ViewHolder, which wires every listener and the shared adapter, and then
 * init loads the recent list and sets up the action bar. Each edit or submit starts
 * SearchRouteCacheTask, and its listener always chains into SearchRouteTask with a flag telling
 * whether the cache came back empty. The adapter's current state, recent or search, decides
 * whether a long press deletes an entry. Each start method cancels the task it replaces, so each
 * field holds only the latest task of its kind.
 */
package com.norratec.mobile.busanbus.fragments;

import android.app.Service;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.norratec.mobile.busanbus.MainActivity;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.adapter.RouteSearchResultListAdapter;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;
import com.norratec.mobile.busanbus.fragments.tasks.route.search.RecentRouteTask;
import com.norratec.mobile.busanbus.fragments.tasks.route.search.SearchRouteCacheTask;
import com.norratec.mobile.busanbus.fragments.tasks.route.search.SearchRouteTask;

import java.util.ArrayList;

public class RouteRootFragment extends BaseFragment {
    /**
     * Shared by both list states; the task listeners swap its item list and state rather than
     * creating a new adapter.
     */
    private RouteSearchResultListAdapter mRouteSearchResultListAdapter;
    private ViewHolder mViewHolder;
    /**
     * Each task field holds the most recently started task of its kind, so the next start can
     * cancel it, and clearing the text can cancel the two search tasks.
     */
    private RecentRouteTask mRecentRouteTask;
    private SearchRouteCacheTask mSearchRouteCacheTask;
    private SearchRouteTask mSearchRouteTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_route_root, container, false);
        // The ViewHolder must exist before init runs, because the recent-search listener reads
        // mViewHolder as soon as the task starts.
        mViewHolder = new ViewHolder(view);
        init();
        return view;
    }

    /**
     * Besides looking up the views, the constructor registers every listener, so building it is
     * what makes the screen interactive.
     */
    private class ViewHolder {
        public EditText edittext_search;
        public ImageView imageview_search;
        public PinnedSectionListView listview_search_result;
        public LinearLayout linearlayout_searching_progress;
        public ViewHolder(View view) {
            edittext_search = (EditText) view.findViewById(R.id.edittext_search);
            imageview_search = (ImageView) view.findViewById(R.id.imageview_search);
            listview_search_result = (PinnedSectionListView) view.findViewById(R.id.listview_search_result);
            linearlayout_searching_progress = (LinearLayout) view.findViewById(R.id.linearlayout_searching_progress);

            edittext_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // handled is never set to true, so every editor action is reported as not
                    // consumed, even after the search has started.
                    boolean handled = false;
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEARCH:
                            hideKeyboard();
                            // An empty field starts nothing here; the text watcher already
                            // switched to the recent list when the text was cleared.
                            if (edittext_search != null && edittext_search.getText() != null && edittext_search.getText().length() != 0) {
                                String keyword = edittext_search.getText().toString();
                                startCacheSearchRoute(keyword);
                            }
                            break;
                    }
                    return handled;
                }
            });
            imageview_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    if (edittext_search != null && edittext_search.getText() != null && edittext_search.getText().length() != 0) {
                        String keyword = edittext_search.getText().toString();
                        startCacheSearchRoute(keyword);
                    }
                }
            });
            listview_search_result.setShadowVisible(false);
            // The adapter is created only once per fragment instance, so a recreated view
            // reattaches the same adapter with whatever items it last held.
            if (mRouteSearchResultListAdapter == null) {
                mRouteSearchResultListAdapter = new RouteSearchResultListAdapter(getActivity());
            }
            listview_search_result.setAdapter(mRouteSearchResultListAdapter);
            // Any change in scroll state hides the soft keyboard so it does not cover the results.
            listview_search_result.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    hideKeyboard();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            listview_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final SearchRouteResult route = (SearchRouteResult) parent.getAdapter().getItem(position);
                    // The insert runs on a plain thread, off the UI thread; any exception is only
                    // printed, so opening the route goes ahead even if saving the recent search
                    // fails.
                    new Thread() {
                        public void run() {
                            try {
                                DBManager.getInstance(getActivity(), "BusanPersonalData.db").insertRouteSearch(route);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    // Disabling the list makes taps within the next 800 ms do nothing, so a quick
                    // double tap cannot open the route screen twice.
                    listview_search_result.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listview_search_result.setEnabled(true);
                        }
                    }, 800);

                    // Navigation does not wait for the insert thread, so the recent entry may be
                    // written after the next screen appears.
                    enterNextFragment(route.routeId, route.routeNum);
                }
            });
            listview_search_result.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the recent-search state acts on a long press; in the search state the
                    // press is still consumed by returning true but does nothing.
                    int state = mRouteSearchResultListAdapter.getCurrentState();
                    switch(state) {
                        // Recent-search list: a long click deletes the entry
                        case RouteSearchResultListAdapter.STATE_RECENT:
                            final SearchRouteResult route = (SearchRouteResult) parent.getAdapter().getItem(position);
                            if(route == null) return true;

                            // Unlike the insert on tap, this delete runs on the UI thread, and the
                            // list is then rebuilt by starting a fresh recent-search task.
                            DBManager.getInstance(getActivity(), "BusanPersonalData.db").deleteRouteSearch(route.routeId);
                            showInfoToast("최근 검색 삭제");
                            startRecentSearch();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

            edittext_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field cancels a running search and goes back to the
                    // recent-search list. Every other edit starts a new cache search, and that
                    // search cancels the previous one.
                    if (s == null || s.length() == 0) {
                        if (mSearchRouteCacheTask != null) mSearchRouteCacheTask.cancel(true);
                        if (mSearchRouteTask != null) mSearchRouteTask.cancel(true);
                        startRecentSearch();
                    } else {
                        startCacheSearchRoute(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
    /**
     * The cast assumes the hosting activity is MainActivity, which performs the switch to the
     * route info screen.
     */
    private void enterNextFragment(String routeId, String routeNum) {
        hideKeyboard();
        ((MainActivity)getActivity()).changeToRouteInfoFragment(routeId, routeNum);
    }

    private void init() {
        startRecentSearch();
        initActionBar();
    }

    /**
     * Any earlier recent-search task is cancelled before its replacement starts, so a late result
     * from an old load cannot overwrite the newer list.
     */
    private void startRecentSearch() {
        if (mRecentRouteTask == null) {
            mRecentRouteTask = new RecentRouteTask(getActivity(), recentSearchListener);
        } else {
            mRecentRouteTask.cancel(true);
            mRecentRouteTask = null;
            mRecentRouteTask = new RecentRouteTask(getActivity(), recentSearchListener);
        }

        // Execute Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)    mRecentRouteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else    mRecentRouteTask.execute();
    }

    /**
     * Called on every keystroke, so rapid typing keeps cancelling the previous cache lookup and
     * only the latest keyword's task is kept.
     */
    private void startCacheSearchRoute(String keyword) {
        if (mSearchRouteCacheTask == null) {
            mSearchRouteCacheTask = new SearchRouteCacheTask(getActivity(), keyword, searchRouteCacheTaskListener);
        } else {
            mSearchRouteCacheTask.cancel(true);
            mSearchRouteCacheTask = null;
            mSearchRouteCacheTask = new SearchRouteCacheTask(getActivity(), keyword, searchRouteCacheTaskListener);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)    mSearchRouteCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else    mSearchRouteCacheTask.execute();
    }

    /**
     * isCacheEmpty is passed to the task and handed back to the listener, where it decides whether
     * the spinner shows and whether the result replaces the list.
     */
    private void startSearchRouteResults(String keyword, boolean isCacheEmpty) {
        if (mSearchRouteTask == null) {
            mSearchRouteTask = new SearchRouteTask(getActivity(), keyword, isCacheEmpty, searchRouteTaskListener);
        } else {
            mSearchRouteTask.cancel(true);
            mSearchRouteTask = null;
            mSearchRouteTask = new SearchRouteTask(getActivity(), keyword, isCacheEmpty, searchRouteTaskListener);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)    mSearchRouteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else    mSearchRouteTask.execute();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so it needs the view to have been created and
        // mViewHolder set.
        imm.hideSoftInputFromWindow(mViewHolder.edittext_search.getWindowToken(), 0);
    }

    private void showWarningToast(String message) {
        showWarningToast(message, -1);
    }

    private void showWarningToast(String message, int duration) {
        // The duration argument is not read; every message appears with Toast.LENGTH_SHORT.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showInfoToast(String message) {
        showInfoToast(message, -1);
    }

    private void showInfoToast(String message, int duration) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress bar while recent searches load, then puts the adapter in STATE_RECENT so
     * that long presses delete entries.
     */
    public RecentRouteTask.RecentRouteTaskListener recentSearchListener = new RecentRouteTask.RecentRouteTaskListener() {
        @Override
        public void onOnPreExecute() {
            mViewHolder.linearlayout_searching_progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressUpdate() {

        }

        @Override
        public void onPostExecute(ArrayList<SearchRouteResult> result) {
            mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);
            if (mRouteSearchResultListAdapter != null) {
                mRouteSearchResultListAdapter.setCurrentState(RouteSearchResultListAdapter.STATE_RECENT);
                mRouteSearchResultListAdapter.setItemList(result);
                mRouteSearchResultListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCanceled() {
            mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The cache result is shown at once, and a full search always follows. For example, three
     * cached matches for "10" stay on screen while SearchRouteTask runs with isCacheEmpty false;
     * zero matches clear the list and start it with true.
     */
    public SearchRouteCacheTask.SearchRouteCacheTaskListener searchRouteCacheTaskListener = new SearchRouteCacheTask.SearchRouteCacheTaskListener() {

        @Override
        public void onPostExecute(ArrayList<SearchRouteResult> result, String keyword) {
            mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);

            if (mRouteSearchResultListAdapter != null) {
                mRouteSearchResultListAdapter.setCurrentState(RouteSearchResultListAdapter.STATE_SEARCH);
                mRouteSearchResultListAdapter.setItemList(result);
                mRouteSearchResultListAdapter.notifyDataSetChanged();
            }

            // A null result counts as empty, the same as a list with no items.
            if (result == null || result.size() <= 0) {
                startSearchRouteResults(keyword, true);
            } else {
                startSearchRouteResults(keyword, false);
            }
        }
    };

    /**
     * Completes the second stage of a search started by the cache listener; its callbacks receive
     * the same isCacheEmpty flag that was chosen there.
     */
    public SearchRouteTask.SearchRouteTaskListener searchRouteTaskListener = new SearchRouteTask.SearchRouteTaskListener() {

        @Override
        public void onOnPreExecute(boolean isCacheEmpty) {
            // The spinner appears only when the cache gave nothing to show, so a background
            // refresh of cached results stays silent.
            if (isCacheEmpty) {
                mViewHolder.linearlayout_searching_progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressUpdate() {
        }

        @Override
        public void onPostExecute(ArrayList<SearchRouteResult> result, boolean isCacheEmpty) {
            mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);
            if (mRouteSearchResultListAdapter != null) {
                // The list is only replaced when the cache was empty; otherwise the cached items
                // stay on screen and this result is not shown.
                if (isCacheEmpty) {
                    mRouteSearchResultListAdapter.setCurrentState(RouteSearchResultListAdapter.STATE_SEARCH);
                    mRouteSearchResultListAdapter.setItemList(result);
                    mRouteSearchResultListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onCanceled() {
            // A cancelled search hides the spinner, and the items already in the list are kept.
            mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void initActionBar() {

        // Sets the screen title, disables the up and home buttons because this is a root screen,
        // and asks the activity to rebuild the options menu this fragment now contributes to.
        mActivity.setTitle("버스");
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mActivity.getSupportActionBar().setHomeButtonEnabled(false);

        setHasOptionsMenu(true);
        mActivity.supportInvalidateOptionsMenu();
    }
}
