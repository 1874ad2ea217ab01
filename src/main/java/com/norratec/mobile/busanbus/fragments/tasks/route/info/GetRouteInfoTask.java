/*
 * Fetches a route's station list and route detail from the web on a background thread and fills
 * gaps in the fresh list from an earlier cached list. It then writes both back into the local
 * cache database and reads the user's favourite stations for the route. Results reach the listener
 * on the UI thread through the return value and the mRoute and mFavoriteStationList fields. A null
 * cached list passed to the constructor skips the gap filling.
 */
package com.norratec.mobile.busanbus.fragments.tasks.route.info;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.web.WebRouteAPI;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Get Bus Route Info of the route id
 *
 */
public class GetRouteInfoTask extends AsyncTask<Integer, ArrayList<RouteInfoResult>, ArrayList<RouteInfoResult>> {

    private Activity mActivity = null;
    private String mRouteId = null;
    private Route mRoute = null;
    private ArrayList<String> mFavoriteStationList = null;
    private ArrayList<RouteInfoResult> mCachedRouteInfoResultList = null;

    private GetRouteInfoTaskListener mGetRouteInfoTaskListener = null;
    public interface GetRouteInfoTaskListener {
        public void onPreExecute();
        public void onPostExecute(ArrayList<RouteInfoResult> result, Route route, ArrayList<String> favResult);
        public void onCanceled();
    }

    public GetRouteInfoTask(Activity activity,
                            String routeId,
                            ArrayList<RouteInfoResult> cachedResultList,
                            GetRouteInfoTaskListener listener) {
        mActivity = activity;
        mRouteId = routeId;
        mCachedRouteInfoResultList = cachedResultList;
        mGetRouteInfoTaskListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mGetRouteInfoTaskListener != null) {
            mGetRouteInfoTaskListener.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<RouteInfoResult> doInBackground(Integer... arg0) {
        ArrayList<RouteInfoResult> routeInfoResultList = null;

        // Get routeInfoResultList from web
        try {
            // A failed fetch sets mRoute back to null below, so no empty route is cached or shown.
            mRoute = new Route();
            // mRoute is handed to the web call and later cached as the route detail, so whatever
            // the call sets on it is what gets stored.
            routeInfoResultList = WebRouteAPI.getRouteInfoWrapper(mRouteId, mRoute);

            // 정류장 정보가 없을 경우에는 기존 캐쉬에서 가져온다.
            if (mCachedRouteInfoResultList != null) {
                Iterator<RouteInfoResult> infoIterator = routeInfoResultList.iterator();
                Iterator<RouteInfoResult> cacheInfoIterator = mCachedRouteInfoResultList.iterator();
                // Entries are paired by position, not matched by stop id, and the loop stops at
                // the shorter list. With 30 fresh entries and 28 cached ones, the last two fresh
                // entries keep their own ids and get no cached arrival info.
                while (infoIterator.hasNext() && cacheInfoIterator.hasNext()) {
                    RouteInfoResult infoResult = infoIterator.next();
                    RouteInfoResult cacheInfoResult = cacheInfoIterator.next();
                    if (infoResult != null) {
                        // Both ids are replaced together when either is missing, so a fresh entry
                        // never mixes one web id with one cached id.
                        if (infoResult.bStopId == null ||
                                infoResult.lineId == null) {
                            infoResult.bStopId = cacheInfoResult.bStopId;
                            infoResult.lineId = cacheInfoResult.lineId;
                        }
                        // Arrival info is taken from the cache for every paired non-null entry,
                        // overwriting whatever the fresh entry held.
                        infoResult.arriveInfoList = cacheInfoResult.arriveInfoList;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above, including a null list from the web reaching iterator(), discards
            // the route detail so it is neither cached nor reported. routeInfoResultList keeps
            // whatever it held when the exception was thrown.
            mRoute = null;
        }

        // Put routeInfoResultList to the cache database
        try {
            // Only a non-empty list is written, so an empty or failed fetch writes nothing for
            // this route.
            if ((routeInfoResultList != null) && (routeInfoResultList.size() > 0)) {
                DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").addCacheRouteInfo(mRouteId, routeInfoResultList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mRoute != null) {
                DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").addCacheRouteDetail(mRoute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Favourites are read even when the web fetch failed, so the listener gets them unless
            // this read itself throws.
            mFavoriteStationList = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db").getPersonalRouteStationFavoriteList(mRouteId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return routeInfoResultList;
    }

    @Override
    protected void onProgressUpdate(ArrayList<RouteInfoResult>... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<RouteInfoResult> result) {

        if (mGetRouteInfoTaskListener != null) {
            mGetRouteInfoTaskListener.onPostExecute(result, mRoute, mFavoriteStationList);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (mGetRouteInfoTaskListener != null) {
            mGetRouteInfoTaskListener.onCanceled();
        }

        super.onCancelled();
    }
}
