/*
 * Reads the recent route search list from the local personal database on a background thread and
 * delivers it to a listener on the UI thread. Start, progress and cancel callbacks are forwarded
 * to the listener as well. AsyncTask reports cancellation through onCanceled instead of
 * onPostExecute.
 */
package com.norratec.mobile.busanbus.fragments.tasks.route.search;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;

import java.util.ArrayList;
import java.util.Iterator;

public class RecentRouteTask extends AsyncTask<String, Integer, ArrayList<SearchRouteResult>> {

    private Activity mActivity = null;

    private RecentRouteTaskListener mRecentRouteTaskListener = null;

    public interface RecentRouteTaskListener {
        public void onOnPreExecute();
        public void onProgressUpdate();
        public void onPostExecute(ArrayList<SearchRouteResult> result);
        public void onCanceled();
    }

    public RecentRouteTask(Activity activity,
                             RecentRouteTaskListener recentRouteTaskListener) {
        mActivity = activity;
        mRecentRouteTaskListener = recentRouteTaskListener;
    }

    @Override
    protected void onPreExecute() {
        if (mRecentRouteTaskListener != null) {
            mRecentRouteTaskListener.onOnPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<SearchRouteResult> doInBackground(String... arg0) {

        ArrayList<SearchRouteResult> resultList = null;
        try {
            // A null list from the database throws at iterator() below and is caught, so the
            // listener then receives null.
            resultList = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").getRouteSearchList();

            // 최근 검색이 있을 경우 '최근 검색' 표시 삭제
            Iterator<SearchRouteResult> iterator = resultList.iterator();
            // The scan only decides whether to trim. Once any entry's routeNum equals the label
            // text, index 0 is removed and the loop ends at once, because calling next() after the
            // list changed would throw ConcurrentModificationException. With the label as entry 0,
            // a list of 5 becomes 4 without the label.
            while (iterator.hasNext()) {
                SearchRouteResult searchRouteResult = iterator.next();
                if (searchRouteResult.routeNum.equals("최근 검색")) {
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

        if (mRecentRouteTaskListener != null) {
            mRecentRouteTaskListener.onProgressUpdate();
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<SearchRouteResult> result) {
        if (mRecentRouteTaskListener != null) {
            mRecentRouteTaskListener.onPostExecute(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {

        if (mRecentRouteTaskListener != null) {
            mRecentRouteTaskListener.onCanceled();
        }

        super.onCancelled();
    }

}
