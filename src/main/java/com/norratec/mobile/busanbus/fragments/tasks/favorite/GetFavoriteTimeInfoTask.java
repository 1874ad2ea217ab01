/*
 * Fetches live arrival info on a worker thread for the route-station favorites in a list, then
 * hands the same list back to the listener. Only entries of type FAVORITE_ROUTE_STATION that have
 * both bStopId and lineId are queried. Their arriveInfoList is replaced in place, and all other
 * entries pass through unchanged.
 */
package com.norratec.mobile.busanbus.fragments.tasks.favorite;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.web.WebStationInfo;

import java.util.ArrayList;

/**
 * 즐겨찾기 도착정보 비동기
 */
public class GetFavoriteTimeInfoTask extends AsyncTask<Integer, ArrayList<FavoriteResult>, ArrayList<FavoriteResult>> {
	private Activity mActivity;

	private ArrayList<FavoriteResult> mFavoriteResultList;

	private GetFavoriteTimeInfoTaskListener mGetFavoriteTimeInfoTaskListener;

	public GetFavoriteTimeInfoTask(Activity activity, ArrayList<FavoriteResult> favoriteResultList, GetFavoriteTimeInfoTaskListener getFavoriteTimeInfoTaskListener) {
		this.mActivity = activity;

		this.mFavoriteResultList = favoriteResultList;
		this.mGetFavoriteTimeInfoTaskListener = getFavoriteTimeInfoTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (mGetFavoriteTimeInfoTaskListener != null) {
			mGetFavoriteTimeInfoTaskListener.onPreExecute();
		}

		super.onPreExecute();
	}

	@Override
	protected ArrayList<FavoriteResult> doInBackground(Integer... params) {
		// Not a copy: the caller's FavoriteResult objects are changed on the worker thread, so the
		// caller should leave them alone until onPostExecute.
		ArrayList<FavoriteResult> resultList = mFavoriteResultList;

		try {
			// A null list throws here; the outer catch prints it and the listener receives null.
			for (FavoriteResult favoriteResult : mFavoriteResultList) {
				if (favoriteResult != null) {
					/**
					 * 노선-정류소 즐겨찾기에 한해
					 * 
					 * 특정 노선 도착정보 구하기 API 호출
					 */
					if (favoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_STATION) {
						// Favorites missing either id are skipped and get no fresh arrival info;
						// LineIdAndBStopIdCheckTask is what fills those ids in.
						if (favoriteResult.bStopId != null && favoriteResult.lineId != null) {
							// A per-item try, so one failed request leaves that item's previous
							// arriveInfoList and the loop goes on.
							try {
								favoriteResult.arriveInfoList = WebStationInfo.GetRouteStationArriveInfo(favoriteResult.bStopId, favoriteResult.lineId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	@Override
	protected void onProgressUpdate(ArrayList<FavoriteResult>... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(ArrayList<FavoriteResult> result) {
		if (mGetFavoriteTimeInfoTaskListener != null) {
			mGetFavoriteTimeInfoTaskListener.onPostExecute(result);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (mGetFavoriteTimeInfoTaskListener != null) {
			mGetFavoriteTimeInfoTaskListener.onCanceled();
		}

		super.onCancelled();
	}

	/**
	 * 즐겨찾기 도착정보 구하는 Listener
	 */
	public interface GetFavoriteTimeInfoTaskListener {
		public void onPreExecute();

		public void onPostExecute(ArrayList<FavoriteResult> result);

		public void onCanceled();
	}
}
