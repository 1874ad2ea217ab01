/*
 * Loads a route's cached station list, its cached route detail and the user's favourite stations
 * for that route from the local personal database on a background thread, then hands all three to
 * a listener on the UI thread. The route detail and favourites travel through instance fields that
 * doInBackground sets and onPostExecute reads, which AsyncTask orders correctly. After the cached
 * data is delivered, the listener is told to start the web fetch for the same route id, so cached
 * content is shown before any network work begins.
 */
package com.norratec.mobile.busanbus.fragments.tasks.route.info;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;

import java.util.ArrayList;

/**
 * Get BusRoute info from cache database.
 *
 */
public class GetRouteInfoCacheTask extends AsyncTask<Integer, ArrayList<RouteInfoResult>, ArrayList<RouteInfoResult>> {

    private Activity mActivity = null;
    private String mRouteId = null;
    private Route mRoute = null;
    private ArrayList<String> favoriteStationList = null;

    private GetRouteInfoCacheTaskListener mGetRouteInfoCacheTaskListener = null;
    public interface GetRouteInfoCacheTaskListener {
        public void onPreExecute();
        public void onPostExecute(ArrayList<RouteInfoResult> result, Route route, ArrayList<String> favResult);
        public void onCanceled();
        public void onStartWebConnect(String routeId);      // notify start web connect to get route info
    }

    public GetRouteInfoCacheTask(Activity activity,
                                String routeId,
                                GetRouteInfoCacheTaskListener listener) {
        mActivity = activity;
        mRouteId = routeId;
        mGetRouteInfoCacheTaskListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mGetRouteInfoCacheTaskListener != null) {
            mGetRouteInfoCacheTaskListener.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<RouteInfoResult> doInBackground(Integer... arg0) {
        ArrayList<RouteInfoResult> routeInfoResult = null;
        try {
            routeInfoResult = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").getCacheRouteInfo(mRouteId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mRoute = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").getCacheRouteDetail(mRouteId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            favoriteStationList = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").getPersonalRouteStationFavoriteList(mRouteId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return routeInfoResult;
    }

    @Override
    protected void onProgressUpdate(ArrayList<RouteInfoResult>... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<RouteInfoResult> result) {

        // cached route info and route detail info
        if (mGetRouteInfoCacheTaskListener != null) {
            // Cached data is delivered before the web signal, so the listener can draw the cached
            // list before it starts the network request. Any of the three values passed may be
            // null if its read failed.
            mGetRouteInfoCacheTaskListener.onPostExecute(result, mRoute, favoriteStationList);
            mGetRouteInfoCacheTaskListener.onStartWebConnect(mRouteId);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (mGetRouteInfoCacheTaskListener != null) {
            mGetRouteInfoCacheTaskListener.onCanceled();
        }

        super.onCancelled();
    }
}
