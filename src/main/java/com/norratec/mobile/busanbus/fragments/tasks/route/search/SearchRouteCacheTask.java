/*
 * Looks up cached route search results for a search key in the local personal database on a
 * background thread. It returns them to a listener on the UI thread together with that key. Only
 * the final result is reported: there are no start or cancel callbacks, so a cancelled task
 * notifies nobody.
 */
package com.norratec.mobile.busanbus.fragments.tasks.route.search;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * Bus Route search by key on cache database
 *
 */
public class SearchRouteCacheTask extends AsyncTask<String, Integer, ArrayList<SearchRouteResult>> {

    private Activity mActivity = null;
    private String mKey = null;

    private SearchRouteCacheTaskListener mSearchRouteCacheTaskListener = null;
    public interface SearchRouteCacheTaskListener {
        public void onPostExecute(ArrayList<SearchRouteResult> result, String searchText);
    }

    public SearchRouteCacheTask(Activity activity,
                                String key,
                                SearchRouteCacheTaskListener listener) {
        mActivity = activity;
        mKey = key;
        mSearchRouteCacheTaskListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<SearchRouteResult> doInBackground(String... arg0) {

        ArrayList<SearchRouteResult> resultList = null;
        try {
            resultList = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").getCacheSearchRouteInfo(mKey);

            // 검색된 결과가 있을 경우 '검색 결과' 표시 삭제
            Iterator<SearchRouteResult> iterator = resultList.iterator();
            // Finding the label entry anywhere in the list removes index 0 and stops the scan
            // before the iterator is used again after the change. A null list throws at iterator()
            // and is caught, so null is returned.
            while (iterator.hasNext()) {
                SearchRouteResult searchRouteResult = iterator.next();
                if (searchRouteResult.routeNum.equals("검색 결과")) {
                    resultList.remove(0);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<SearchRouteResult> result) {

        // cached route search result
        if (mSearchRouteCacheTaskListener != null) {
            // Passing the key back lets the listener tell which search text these results were
            // found for.
            mSearchRouteCacheTaskListener.onPostExecute(result, mKey);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
