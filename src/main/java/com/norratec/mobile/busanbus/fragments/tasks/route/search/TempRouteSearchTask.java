/*
 * Fetches a list of route number strings from the web through
 * WebRouteSearch.SearchRouteNumOnServerFault on a background thread and returns it to a listener
 * on the UI thread. Start, progress and cancel callbacks are forwarded as well. It takes no search
 * key: execute arguments are ignored and nothing is read from or written to the local database.
 */
package com.norratec.mobile.busanbus.fragments.tasks.route.search;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.web.WebRouteSearch;

import java.util.ArrayList;

public class TempRouteSearchTask extends AsyncTask<String, Integer, ArrayList<String>> {

    private Activity mActivity = null;

    private TempRouteSearchTaskListener mTempRouteSearchTaskListener = null;

    public interface TempRouteSearchTaskListener {
        public void onOnPreExecute();
        public void onProgressUpdate();
        public void onPostExecute(ArrayList<String> result);
        public void onCanceled();
    }

    public TempRouteSearchTask(Activity activity,
                                     TempRouteSearchTaskListener listener) {
        mActivity = activity;
        mTempRouteSearchTaskListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mTempRouteSearchTaskListener != null) {
            mTempRouteSearchTaskListener.onOnPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<String> doInBackground(String... arg0) {

        ArrayList<String> resultList = null;
        try {
            // Unlike the other search tasks, the result is plain strings rather than
            // SearchRouteResult entries, and a failure leaves it null for the listener.
            resultList = WebRouteSearch.SearchRouteNumOnServerFault();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        if (mTempRouteSearchTaskListener != null) {
            mTempRouteSearchTaskListener.onProgressUpdate();
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {

        if (mTempRouteSearchTaskListener != null) {
            // A cancelled task skips this call; AsyncTask reports cancellation through
            // onCancelled, which the listener sees as onCanceled.
            mTempRouteSearchTaskListener.onPostExecute(result);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {

        if (mTempRouteSearchTaskListener != null) {
            mTempRouteSearchTaskListener.onCanceled();
        }

        super.onCancelled();
    }

}
