/*
 * Reads the cached station info for one station ID from the local database in the background, then
 * gives it to the listener. Right after that, it calls onStartWebConnect with the same ID so the
 * listener can begin a live refresh. Cached data therefore reaches the caller first, and the
 * network step is left to the listener.
 */
package com.norratec.mobile.busanbus.fragments.tasks.station.info;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.StationInfoResult;

import java.util.ArrayList;

/**
 * The station ID comes from the constructor; execute arguments are ignored.
 */
public class GetStationInfoCacheTask extends AsyncTask <Integer, ArrayList<StationInfoResult>, ArrayList<StationInfoResult>> {
    
    public interface GetStationInfoCacheTaskListener {
        public void onPreExecute();
        public void onPostExecute(ArrayList<StationInfoResult> mArrayStationList);
        public void onCanceled();
        public void onStartWebConnect(String aStationId);
    }
    
    public GetStationInfoCacheTask(Activity aActivity, String aStationId,GetStationInfoCacheTaskListener aGetStationInfoCacheTaskListener){
        mActivity = aActivity;
        mStationId = aStationId;
        mGetStationInfoCacheTaskListener = aGetStationInfoCacheTaskListener;
    }
    
    private Activity mActivity;
    private String mStationId;
    private GetStationInfoCacheTaskListener mGetStationInfoCacheTaskListener;
    
    @Override
    protected void onPreExecute() {
        if (mGetStationInfoCacheTaskListener != null) {
            mGetStationInfoCacheTaskListener.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<StationInfoResult> doInBackground(Integer... params) {
        ArrayList<StationInfoResult> mArrayStationList = null;
        try {

            // The application context is passed rather than the activity. The database file name
            // matches the one GetStationInfoTask writes its cache to.
            DBManager mDBManager = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db");
            // Any exception leaves the result null.
            mArrayStationList = mDBManager.getCacheStationInfo(mStationId);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return mArrayStationList;
    }

    @Override
    protected void onProgressUpdate(ArrayList<StationInfoResult>... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<StationInfoResult> mArrayStationList) {
        if (mGetStationInfoCacheTaskListener != null) {
            // Order matters: the cached list, possibly null or empty, is delivered before the web
            // fetch is requested. onStartWebConnect is called whatever the cache held.
            mGetStationInfoCacheTaskListener.onPostExecute(mArrayStationList);
            mGetStationInfoCacheTaskListener.onStartWebConnect(mStationId);
        }
        super.onPostExecute(mArrayStationList);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reaches onPostExecute, so onStartWebConnect is not called in that
        // case.
        if (mGetStationInfoCacheTaskListener != null) {
            mGetStationInfoCacheTaskListener.onCanceled();
        }
        super.onCancelled();
    }
}
