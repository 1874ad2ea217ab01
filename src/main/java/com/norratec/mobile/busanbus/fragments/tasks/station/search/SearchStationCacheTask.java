/*
 * Looks up cached station search results for one keyword in the background, strips the header
 * entry, and returns the list together with that keyword to the listener. Passing the keyword back
 * lets the caller check which query a late result belongs to. Only completion is reported: start
 * and cancellation reach no listener.
 */
package com.norratec.mobile.busanbus.fragments.tasks.station.search;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchStationResult;

import java.util.ArrayList;

public class SearchStationCacheTask extends AsyncTask <String, Integer, ArrayList<SearchStationResult>> {

    private Activity                        mActivity;
    /**
     * Returned unchanged alongside the results in onPostExecute.
     */
    private String                          mKeyward;
    private SearchStationCacheTaskListener  mSearchStationCacheTaskListener;

    public interface SearchStationCacheTaskListener {
        public void onPostExecute(ArrayList<SearchStationResult> aSearchResult, String aKeyward);
    }

    public SearchStationCacheTask(Activity aActivity, String aKeyward, SearchStationCacheTaskListener aSearchStationCacheTaskListener) {
        mActivity = aActivity;
        mSearchStationCacheTaskListener = aSearchStationCacheTaskListener;
        mKeyward = aKeyward;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<SearchStationResult> doInBackground(String... params) {
        ArrayList<SearchStationResult> mSearchResult = null;

        try {
            DBManager mDBManager = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db");
            // A null result makes the loop throw NullPointerException, which is caught, so the
            // task returns null.
            mSearchResult = mDBManager.getCacheSearchStationInfo(mKeyward);
            
            // drop the leading header entry if the list contains one
            for(SearchStationResult result : mSearchResult) {
                // Same header removal as RecentStationTask but with a different label: index 0 is
                // removed, then the loop stops before the iterator moves on.
                if(result.stationName.equals("검색 결과")){
                    mSearchResult.remove(0);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mSearchResult;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<SearchStationResult> aSearchResult) {

        if (mSearchStationCacheTaskListener != null) {
            // The keyword is the constructor value, not an execute argument.
            mSearchStationCacheTaskListener.onPostExecute(aSearchResult, mKeyward);
        }
        super.onPostExecute(aSearchResult);
    }
    @Override
    protected void onCancelled() {
        // Cancellation is not reported because the listener declares only onPostExecute.
        super.onCancelled();
    }
}
