/*
 * Searches route numbers on the web for a key on a background thread and stores a non-empty result
 * in the local cache database under that key. It then returns the list to a listener on the UI
 * thread. The task never reads the isShowing flag given to the constructor; it passes the flag
 * unchanged to the listener's start and finish callbacks.
 */
package com.norratec.mobile.busanbus.fragments.tasks.route.search;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;
import com.norratec.mobile.busanbus.web.WebRouteSearch;

import java.util.ArrayList;

public class SearchRouteTask extends AsyncTask<String, Integer, ArrayList<SearchRouteResult>> {

    private boolean mIsShowing = false;
    private Activity mActivity = null;
    private String mKey = null;

    private SearchRouteTaskListener mSearchRouteTaskListener = null;

    public interface SearchRouteTaskListener {
        public void onOnPreExecute(boolean show);
        public void onProgressUpdate();
        public void onPostExecute(ArrayList<SearchRouteResult> result, boolean show);
        public void onCanceled();
    }

    public SearchRouteTask(Activity activity,
                           String key,
                           boolean isShowing, SearchRouteTaskListener listener) {
        mActivity = activity;
        mSearchRouteTaskListener = listener;
        mKey = key;
        mIsShowing = isShowing;
    }

    @Override
    protected void onPreExecute() {
        if (mSearchRouteTaskListener != null) {
            mSearchRouteTaskListener.onOnPreExecute(mIsShowing);
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<SearchRouteResult> doInBackground(String... arg0) {

        ArrayList<SearchRouteResult> resultList = null;
        try {
            // A web failure leaves resultList null, the cache step below is skipped, and the
            // listener receives null.
            resultList = WebRouteSearch.SearchRouteNum(mKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Put search cache result list to the cache database
        try {
            // Results are stored under the same key that SearchRouteCacheTask reads with. An empty
            // or failed search writes nothing for this key.
            if ((resultList != null) && (resultList.size() > 0)) {
                DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").addCacheSearchRouteInfo(mKey, resultList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        if (mSearchRouteTaskListener != null) {
            mSearchRouteTaskListener.onProgressUpdate();
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<SearchRouteResult> result) {
        if (mSearchRouteTaskListener != null) {
            // The flag comes back with the result so the listener can match this call to the one
            // it got at start.
            mSearchRouteTaskListener.onPostExecute(result, mIsShowing);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {

        if (mSearchRouteTaskListener != null) {
            mSearchRouteTaskListener.onCanceled();
        }

        super.onCancelled();
    }

}
