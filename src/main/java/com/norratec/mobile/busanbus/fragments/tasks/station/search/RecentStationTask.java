/*
 * Loads the stored list of recent station searches from the local database in the background and
 * delivers it to the listener without its header entry. The String arguments to execute are not
 * read. onProgressUpdate forwards to the listener, but doInBackground never publishes progress, so
 * that callback does not fire from this task.
 */
package com.norratec.mobile.busanbus.fragments.tasks.station.search;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchStationResult;

import java.util.ArrayList;

public class RecentStationTask extends AsyncTask  <String, Integer, ArrayList<SearchStationResult>> {

    /**
     * Used only to obtain the application context for the database.
     */
    private Activity                    mActivity;
    private RecentStationTaskListener   mRecentStationTaskListener;

    public interface RecentStationTaskListener {
        public void onOnPreExecute();
        public void onProgressUpdate();
        public void onPostExecute(ArrayList<SearchStationResult> aSearchResult);
        public void onCanceled();
    }

    public RecentStationTask(Activity aActivity, RecentStationTaskListener aRecentStationTaskListener) {
        mActivity = aActivity;
        mRecentStationTaskListener = aRecentStationTaskListener;
    }

    @Override
    protected void onPreExecute() {
        if (mRecentStationTaskListener != null) {
            mRecentStationTaskListener.onOnPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<SearchStationResult> doInBackground(String... params) {
        ArrayList<SearchStationResult> mSearchResult = null;

        try {
            DBManager mDBManager = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db");
            // If this returns null, the loop below throws NullPointerException, which is caught,
            // and null is returned.
            mSearchResult = mDBManager.getStationSearchList();
            
            // drop the leading header entry if the list contains one
            for(SearchStationResult result : mSearchResult) {
                // When any entry carries the header label, index 0 is removed. Breaking
                // immediately after the removal means the iterator is not advanced over the
                // changed list, which avoids ConcurrentModificationException. Example: [header, A,
                // B] becomes [A, B].
                if(result.stationName.equals("최근 검색")){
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

        if (mRecentStationTaskListener != null) {
            mRecentStationTaskListener.onProgressUpdate();
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<SearchStationResult> aSearchResult) {

        if (mRecentStationTaskListener != null) {
            // The list may be null after a database error.
            mRecentStationTaskListener.onPostExecute(aSearchResult);
        }
        super.onPostExecute(aSearchResult);
    }
    @Override
    protected void onCancelled() {
        if (mRecentStationTaskListener != null) {
            mRecentStationTaskListener.onCanceled();
        }
        super.onCancelled();
    }
}
