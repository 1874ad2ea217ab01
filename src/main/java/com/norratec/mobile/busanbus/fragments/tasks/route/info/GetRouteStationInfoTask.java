/*
 * Fetches live arrival info for one station on one route from the web on a background thread and
 * returns it to a listener on the UI thread. The station is identified by the bStopId and lineId
 * of the RouteInfoResult given to the constructor. That same object is handed back with the
 * result, so the caller knows which row the arrivals belong to. Execute arguments are not read.
 */
package com.norratec.mobile.busanbus.fragments.tasks.route.info;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.entity.ArriveInfo;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.web.WebStationInfo;

import java.util.ArrayList;

public class GetRouteStationInfoTask extends AsyncTask<String, RouteInfoResult, ArrayList<ArriveInfo>> {

    private Activity mActivity = null;
    private String mRouteId = null;
    private Route mRoute = null;
    private RouteInfoResult mRouteInfoResult = null;

    private GetRouteStationInfoTaskListener mGetRouteStationInfoTaskListener = null;
    public interface GetRouteStationInfoTaskListener {
        public void onPreExecute();
        public void onPostExecute(RouteInfoResult result, ArrayList<ArriveInfo> arriveInfoList);
        public void onCanceled();
    }

    public GetRouteStationInfoTask(Activity activity,
                                  RouteInfoResult routeInfoResult,
                                  GetRouteStationInfoTaskListener listener) {
        mActivity = activity;
        mRouteInfoResult = routeInfoResult;
        mGetRouteStationInfoTaskListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mGetRouteStationInfoTaskListener != null) {
            mGetRouteStationInfoTaskListener.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ArriveInfo> doInBackground(String... arg0) {
        ArrayList<ArriveInfo> arriveInfoList = null;

        // Get arrive info of the station from web
        try {
            // A web failure, or a null RouteInfoResult, is caught here and leaves the list null,
            // so the listener must handle a null arrival list.
            arriveInfoList = WebStationInfo.GetRouteStationArriveInfo(mRouteInfoResult.bStopId, mRouteInfoResult.lineId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arriveInfoList;
    }

    @Override
    protected void onProgressUpdate(RouteInfoResult... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<ArriveInfo> result) {

        if (mGetRouteStationInfoTaskListener != null) {
            // The listener receives the same RouteInfoResult reference together with the fetched
            // list, and nothing here stores the list into it.
            mGetRouteStationInfoTaskListener.onPostExecute(mRouteInfoResult, result);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (mGetRouteStationInfoTaskListener != null) {
            mGetRouteStationInfoTaskListener.onCanceled();
        }

        super.onCancelled();
    }
}
