/*
 * Runs a web station search for one keyword in the background, retrying on failure, and caches
 * non-empty results under that keyword where SearchStationCacheTask reads them. The result, or
 * null, then goes to the listener. The progress-UI flag is never used by the task itself; it is
 * only passed to the listener's start callback.
 */
package com.norratec.mobile.busanbus.fragments.tasks.station.search;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchStationResult;
import com.norratec.mobile.busanbus.web.WebStationSearch;

import java.util.ArrayList;

public class SearchStationTask extends AsyncTask<String, Integer, ArrayList<SearchStationResult>> {

    private Activity                    mActivity;
    private String                      mKeyword;
    /**
     * Only forwarded to onOnPreExecute.
     */
    private boolean                     mIsProgressUI;
    private SearchStationTaskListener   mSearchStationTaskListener;

    public interface SearchStationTaskListener {
        public void onOnPreExecute(boolean aIsProgressUI);
        public void onProgressUpdate();
        public void onPostExecute(ArrayList<SearchStationResult> aSearchResult);
        public void onCanceled();
    }

    public SearchStationTask(Activity aActivity, String aKeyword, boolean aIsProgressUI, SearchStationTaskListener aSearchStationTaskListener) {
        mActivity = aActivity;
        mKeyword = aKeyword;
        mSearchStationTaskListener = aSearchStationTaskListener;
        mIsProgressUI = aIsProgressUI;
    }

    @Override
    protected void onPreExecute() {
        if (mSearchStationTaskListener != null) {
            mSearchStationTaskListener.onOnPreExecute(mIsProgressUI);
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<SearchStationResult> doInBackground(String... params) {
        ArrayList<SearchStationResult> mSearchResult = null;

        // retry the web search a few times before giving up
        for (int i = 0; i <= 5; i++) {
            try {
                mSearchResult = WebStationSearch.SearchStation(mKeyword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any non-null list, even an empty one, counts as success and stops the retries.
            if (mSearchResult != null) {
                break;
            }
            // Always true here, because a non-null result has already broken out of the loop.
            if (mSearchResult == null) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Separate try block so a cache write error still returns the search result.
        try {
            if (mSearchResult != null) {
                // Empty results are not cached.
                if (mSearchResult.size() > 0) {
                    final DBManager mDBManager = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db");
                    mDBManager.addCacheSearchStationInfo(mKeyword, mSearchResult);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mSearchResult;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        if (mSearchStationTaskListener != null) {

            mSearchStationTaskListener.onProgressUpdate();
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<SearchStationResult> aSearchResult) {

        if (mSearchStationTaskListener != null) {
            // Null if all six attempts failed or threw.
            mSearchStationTaskListener.onPostExecute(aSearchResult);
        }
        super.onPostExecute(aSearchResult);
    }
    @Override
    protected void onCancelled() {
        if (mSearchStationTaskListener != null) {
            mSearchStationTaskListener.onCanceled();
        }
        super.onCancelled();
    }
}
