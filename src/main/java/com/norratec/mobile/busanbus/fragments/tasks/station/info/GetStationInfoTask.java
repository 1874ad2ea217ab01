/*
 * Fetches station info for one station ID from the web in the background and stores non-empty
 * results in the local cache that GetStationInfoCacheTask reads. The fetched list, or null on
 * failure, is then passed to the listener. Listener callbacks for start, finish and cancel are
 * forwarded only when a listener exists.
 */
package com.norratec.mobile.busanbus.fragments.tasks.station.info;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.StationInfoResult;
import com.norratec.mobile.busanbus.web.WebStationInfo;

import java.util.ArrayList;

public class GetStationInfoTask extends AsyncTask <Integer, ArrayList<StationInfoResult>, ArrayList<StationInfoResult>> {
    
    public interface GetStationInfoTaskListener {
        public void onPreExecute();
        public void onPostExecute(ArrayList<StationInfoResult> mArrayStationList);
        public void onCanceled();
    }
    
    public GetStationInfoTask(Activity aActivity, String aStationId,GetStationInfoTaskListener aGetStationInfoTaskListener){
        mActivity = aActivity;
        mStationId = aStationId;
        mGetStationInfoTaskListener = aGetStationInfoTaskListener;
    }
    
    private Activity mActivity;
    private String mStationId;
    private GetStationInfoTaskListener mGetStationInfoTaskListener;
    
    @Override
    protected void onPreExecute() {
        if (mGetStationInfoTaskListener != null) {
            mGetStationInfoTaskListener.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<StationInfoResult> doInBackground(Integer... params) {
        ArrayList<StationInfoResult> mArrayStationList = null;
        try {

            // Single attempt with no retry; a failure leaves the list null.
            mArrayStationList = WebStationInfo.GetStationInfo(mStationId);
        } catch (Exception e) {

            e.printStackTrace();
        }
        
        // The cache write has its own try block, so a database error still returns the fetched
        // list to the listener.
        try {
            if(mArrayStationList != null) {
                // A null or empty fetch never calls addCacheStationInfo.
                if(mArrayStationList.size() > 0) {
                    final DBManager mDBManager = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db");
                    mDBManager.addCacheStationInfo(mStationId, mArrayStationList);
                }
            }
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
        if (mGetStationInfoTaskListener != null) {
            // Receives null when the web request failed.
            mGetStationInfoTaskListener.onPostExecute(mArrayStationList);
        }
        super.onPostExecute(mArrayStationList);
    }

    @Override
    protected void onCancelled() {
        if (mGetStationInfoTaskListener != null) {
            mGetStationInfoTaskListener.onCanceled();
        }
        super.onCancelled();
    }
}
