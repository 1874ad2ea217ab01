/*
 * Shows a fallback bus route screen: a background task fetches route numbers into a list that the
 * search box narrows by substring as the user types. Tapping a route opens its web page in an
 * embedded WebView laid over the list, turns on a refresh/close menu and retitles the screen, and
 * closing undoes those three steps. mAllBusList holds the last fetched list and mVisibleBusList
 * the matches for the current text. Both the text watcher and the task callback run findRoute and
 * then hand one of the two lists to the shared adapter. The adapter is built inside ViewHolder
 * before init starts the task, so the callback finds it already present.
 */
package com.norratec.mobile.busanbus.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norratec.mobile.busanbus.MainActivity;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.adapter.TempRouteSearchResultListAdapterOnServerFault;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.fragments.tasks.route.search.TempRouteSearchTask;
import com.norratec.mobile.busanbus.utils.BSTextUtil;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TempRouteFragmentOnServerFault extends BaseFragment {
    private Menu mMenu;

    private ViewHolder mViewHolder;

    private TempRouteSearchTask mTempRouteSearchTask;
    private ArrayList<String> mAllBusList; // 전체 버스 번호 리스트
    private ArrayList<String> mVisibleBusList; // 리스트 중에서 검색된 버스 번호만 파악하기 위한 리스트
    private TempRouteSearchResultListAdapterOnServerFault mTempRouteSearchResultListAdapterOnServerFault;

    private final int CURRENT_STATE_LIST = 1;
    private final int CURRENT_STATE_WEBVIEW = 2;
    private int CURRENT_STATE = CURRENT_STATE_LIST;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_root_on_server_fault, container, false);

        mViewHolder = new ViewHolder(view);

        init();

        return view;
    }

    private void enterNextFragment(String routeId, String routeNum) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.changeToRouteInfoFragment(routeId, routeNum);
    }

    /**
     * Turns the tapped name into the query value with RouteTypeUtil, shows the overlay holding the
     * WebView and loads the route page with that value as the bno parameter.
     */
    private void startWebLink(String busRouteName) {
        String busRouteNumberForUpload = RouteTypeUtil.makeRouteUrlName(busRouteName);

        mViewHolder.relativelayout_include_webview.setVisibility(View.VISIBLE);

        mViewHolder.webview_route_info.loadUrl("http://" + BusConstants.host("121.174.75.12") + "/bims/Menu03/code04_02.aspx?bno=" + busRouteNumberForUpload);
        mViewHolder.webview_route_info.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The wheel stays visible through every partial progress step and hides only when
                // a load reports 100.
                if (newProgress == 100) {
                    mViewHolder.progress_webview.setVisibility(View.INVISIBLE);
                } else {
                    mViewHolder.progress_webview.setVisibility(View.VISIBLE);
                }
            }
        });
        mViewHolder.webview_route_info.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mViewHolder.progress_webview.setVisibility(View.INVISIBLE);
            }

            // Returning true after loading the URL in this same view keeps followed links inside
            // the overlay; the wheel is shown again until that load finishes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mViewHolder.progress_webview.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Only hides the overlay; the page stays loaded in the WebView, and the refresh item checks
     * this visibility before reloading.
     */
    private void endWebLink() {
        mViewHolder.relativelayout_include_webview.setVisibility(View.INVISIBLE);
    }

    private void init() {
        startTempRouteSearch();

        initActionBar();
    }

    /**
     * An AsyncTask instance can run once, so any earlier task is cancelled and a fresh one is
     * built each time the search starts.
     */
    private void startTempRouteSearch() {
        if (mTempRouteSearchTask == null) {
            mTempRouteSearchTask = new TempRouteSearchTask(getActivity(), tempRouteSearchListener);
        } else {
            mTempRouteSearchTask.cancel(true);
            mTempRouteSearchTask = null;
            mTempRouteSearchTask = new TempRouteSearchTask(getActivity(), tempRouteSearchListener);
        }

        // From API 11 on, plain execute() runs tasks one after another, so the thread pool
        // executor is used to let this task run without waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 3.0 이상
            mTempRouteSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mTempRouteSearchTask.execute();
        }
    }

    public TempRouteSearchTask.TempRouteSearchTaskListener tempRouteSearchListener = new TempRouteSearchTask.TempRouteSearchTaskListener() {
        @Override
        public void onProgressUpdate() {

        }

        @Override
        public void onOnPreExecute() {
            // The loading panel shown here is hidden again by both onPostExecute and onCanceled.
            mViewHolder.linearlayout_searching_progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(ArrayList<String> busRouteNumberList) {
            mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);

            if (mAllBusList == null) {
                mAllBusList = new ArrayList<String>();
            }

            // 전체 버스 리스트 최신화
            mAllBusList = busRouteNumberList;

            // If text was typed while the list was loading, findRoute fills mVisibleBusList and
            // that filtered list replaces the full one; for example the list 10, 100, 21 with "10"
            // typed shows 10 and 100.
            if (mTempRouteSearchResultListAdapterOnServerFault != null) {
                // Text typed while the list was loading filters it as soon as it comes.
                if (mViewHolder.edittext_search.getText().length() != 0) {
                    findRoute(mViewHolder.edittext_search.getText().toString());
                    busRouteNumberList = mVisibleBusList;
                }
                mTempRouteSearchResultListAdapterOnServerFault.setItemList(busRouteNumberList);
                mTempRouteSearchResultListAdapterOnServerFault.notifyDataSetChanged();
            }
        }

        @Override
        public void onCanceled() {
            mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Looks up the views, creates the adapter once for the fragment and attaches all list, search
     * box and WebView listeners.
     */
    private class ViewHolder {
        public EditText edittext_search;
        public ImageView imageview_search;
        public ListView listview_search_result;
        public LinearLayout linearlayout_searching_progress;

        public WebView webview_route_info;
        public RelativeLayout relativelayout_include_webview;
        public ProgressWheel progress_webview;

        public ViewHolder(View view) {
            edittext_search = (EditText) view.findViewById(R.id.edittext_search);
            imageview_search = (ImageView) view.findViewById(R.id.imageview_search);
            listview_search_result = (ListView) view.findViewById(R.id.listview_search_result);
            linearlayout_searching_progress = (LinearLayout) view.findViewById(R.id.linearlayout_searching_progress);

            // The search key only hides the keyboard, because filtering already happens on every
            // text change; returning false lets the default editor handling run too.
            edittext_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEARCH:
                            hideKeyboard();

                            if (edittext_search != null) {
                                if (edittext_search.getText() != null) {
                                    if (edittext_search.getText().length() == 0) {
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // The adapter lives on the fragment rather than on the holder, so it is created here
            // only when the fragment has none yet.
            if (mTempRouteSearchResultListAdapterOnServerFault == null) {
                mTempRouteSearchResultListAdapterOnServerFault = new TempRouteSearchResultListAdapterOnServerFault(getActivity());
            }
            listview_search_result.setAdapter(mTempRouteSearchResultListAdapterOnServerFault);

            // Any change of scroll state, including the start of a drag, hides the keyboard so it
            // does not cover the results.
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
                    // The name is read from the adapter at the tapped position, so a position in
                    // the filtered list maps to the name actually shown.
                    String busRouteName = (String) parent.getAdapter().getItem(position);

                    if (BSTextUtil.isEmpty(busRouteName)) {
                        return;
                    }

                    hideKeyboard();

                    startWebLink(busRouteName);

                    // Taps on the list are ignored for 800 ms after opening a page, so a quick
                    // second tap does not start another load.
                    listview_search_result.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listview_search_result.setEnabled(true);
                        }
                    }, 800);
                    // Turning the options menu on and invalidating it makes onCreateOptionsMenu
                    // inflate the refresh/close items; the title becomes the route name followed
                    // by the bus suffix.
                    setHasOptionsMenu(true);
                    mActivity.supportInvalidateOptionsMenu();
                    mActivity.setTitle(busRouteName + "번 버스");
                }
            });

            edittext_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Non-empty text shows the sorted matches from findRoute; clearing the box
                    // restores the full fetched list.
                    if (s != null && s.length() != 0) {
                        findRoute(s.toString());

                        if (mTempRouteSearchResultListAdapterOnServerFault != null) {
                            mTempRouteSearchResultListAdapterOnServerFault.setItemList(mVisibleBusList);
                            mTempRouteSearchResultListAdapterOnServerFault.notifyDataSetChanged();
                        }
                    } else {
                        if (mTempRouteSearchResultListAdapterOnServerFault != null) {
                            mTempRouteSearchResultListAdapterOnServerFault.setItemList(mAllBusList);
                            mTempRouteSearchResultListAdapterOnServerFault.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            webview_route_info = (WebView) view.findViewById(R.id.webview_route_info);
            // JavaScript and zoom controls are enabled for the route page shown in the overlay.
            webview_route_info.getSettings().setJavaScriptEnabled(true);
            webview_route_info.getSettings().setBuiltInZoomControls(true);
            relativelayout_include_webview = (RelativeLayout) view.findViewById(R.id.relativelayout_include_webview);
            progress_webview = (ProgressWheel) view.findViewById(R.id.progress_webview);
        }
    }

    /**
     * Keeps each non-empty name from mAllBusList that contains the text, matching case-sensitively
     * with String.contains, then sorts the matches as strings. For example 21, 100, 10, 210 with
     * "1" gives 10, 100, 21, 210, and with "21" gives 21, 210. Empty text or a list not yet
     * fetched returns with mVisibleBusList untouched.
     */
    private void findRoute(String inputText) {
        if (BSTextUtil.isEmpty(inputText)) {
            return;
        }
        // 전체 리스트를 아직 받지 못한 경우
        if (mAllBusList == null) {
            return;
        }
        Iterator<String> iterator = mAllBusList.iterator();
        // The same list object is cleared and refilled on each call, so a search with no matches
        // leaves it empty; it is created only at the first match ever found.
        if(mVisibleBusList != null && !mVisibleBusList.isEmpty()) {
            mVisibleBusList.clear();
        }
        while (iterator.hasNext()) {
            String busName = iterator.next();
            if (!BSTextUtil.isEmpty(busName)) {
                if(busName.contains(inputText)) {
                    if(mVisibleBusList == null) {
                        mVisibleBusList = new ArrayList<>();
                    }
                    mVisibleBusList.add(busName);
                }
            }
        }
        if (mVisibleBusList != null) {
            Collections.sort(mVisibleBusList);
        }
    }

    /**
     * Uses the search box window token, so it depends on the views already being bound by
     * ViewHolder.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mViewHolder.edittext_search.getWindowToken(), 0);
    }

    private void showWarningToast(String text){
        showWarningToast(text, -1);
    }

    private void showWarningToast(String text, int duration){
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void showInfoToast(String text){
        showInfoToast(text, -1);
    }

    private void showInfoToast(String text, int duration){
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the fallback title, hides the up and home buttons and turns the options menu off, so
     * refresh and close appear only while a route page is open.
     */
    @Override
    public void initActionBar() {
        mActivity.setTitle("버스(서버 오류 상태, 임시사용)");
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mActivity.getSupportActionBar().setHomeButtonEnabled(false);
        setHasOptionsMenu(false);
        mActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu reference is kept in mMenu before the refresh/close items are inflated into it.
        mMenu = menu;
        inflater.inflate(R.menu.route_temp_on_server_fault_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the page and close hides it, restores the list title and removes the
        // menu; both act only while the overlay is visible, and every item still passes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.route_temp_on_sever_fault_menu_refresh:
                if (mViewHolder.relativelayout_include_webview.getVisibility() == View.VISIBLE) {
                    mViewHolder.webview_route_info.reload();
                }
                break;
            case R.id.route_temp_on_sever_fault_menu_close:
                if (mViewHolder.relativelayout_include_webview.getVisibility() == View.VISIBLE) {
                    endWebLink();

                    setHasOptionsMenu(false);
                    mActivity.supportInvalidateOptionsMenu();
                    mActivity.setTitle("버스(서버 오류 상태, 임시사용)");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
