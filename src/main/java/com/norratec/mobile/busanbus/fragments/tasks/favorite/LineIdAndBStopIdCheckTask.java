/*
 * Fills in missing lineId and bStopId on saved route-station favorites by asking the route web API
 * with each favorite's routeId and stationId. It saves each favorite it completes. The String
 * result is always null; the outcome reaches the listener as the mIsModify flag, which is true if
 * at least one favorite was rewritten.
 */
package com.norratec.mobile.busanbus.fragments.tasks.favorite;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.web.WebRouteAPI;

import java.util.ArrayList;

/**
 * 즐겨찾기의 lineId, bStopId 가 비어 있으면 조회해 갱신하는 작업
 */
public class LineIdAndBStopIdCheckTask extends AsyncTask<String, String, String> {
	private Activity mActivity;
	private LineIdAndBStopIdCheckTaskListener mLineIdAndBStopIdCheckTaskListener;

	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
	 * visible to onPostExecute.
	 */
	private boolean mIsModify = false;

	public LineIdAndBStopIdCheckTask(Activity activity, LineIdAndBStopIdCheckTaskListener lineIdAndBStopIdCheckTaskListener) {
		mActivity = activity;
		mLineIdAndBStopIdCheckTaskListener = lineIdAndBStopIdCheckTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (mLineIdAndBStopIdCheckTaskListener != null) {
			mLineIdAndBStopIdCheckTaskListener.onPreExecute();
		}

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// db 조회
		try {
			DBManager dbManager = DBManager.getInstance(mActivity, "BusanPersonalData.db");
			ArrayList<FavoriteResult> favoriteResultList = dbManager.getPersonalRouteStationFavoriteList();

			for (FavoriteResult favoriteResult : favoriteResultList) {
				if (favoriteResult != null) {
					// lineId 혹은 bStopId 가 null 일경우에 한해서 데이터 갱신 처리
					if (favoriteResult.lineId == null || favoriteResult.bStopId == null) {
						// A null reply throws here and the outer catch ends the whole loop;
						// favorites already saved stay saved and mIsModify keeps its value.
						RouteInfoResult routeInfoResult = WebRouteAPI.getFavoriteRouteInfoWrapper(favoriteResult.routeId, favoriteResult.stationId);

						// Both ids must come back; a partial reply leaves the favorite untouched.
						if (routeInfoResult.lineId != null && routeInfoResult.bStopId != null) {
							favoriteResult.lineId = routeInfoResult.lineId;
							favoriteResult.bStopId = routeInfoResult.bStopId;

							// Saved per favorite, so a failure on a later one does not undo this
							// write.
							dbManager.updatePersonalRouteStationFavorite(favoriteResult);

							mIsModify = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		if (mLineIdAndBStopIdCheckTaskListener != null) {
			mLineIdAndBStopIdCheckTaskListener.onPostExecute(mIsModify);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (mLineIdAndBStopIdCheckTaskListener != null) {
			mLineIdAndBStopIdCheckTaskListener.onCanceled();
		}

		super.onCancelled();
	}

	/**
	 * 즐겨찾기 lineId, bStopId 갱신 여부에 따른 리스너
	 */
	public interface LineIdAndBStopIdCheckTaskListener {
		public void onPreExecute();

		public void onPostExecute(boolean isModify);

		public void onCanceled();
	}
}
