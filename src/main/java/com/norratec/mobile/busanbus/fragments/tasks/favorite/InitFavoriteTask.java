/*
 * Loads the saved favorites from the personal database on a worker thread and passes the list to
 * the listener on the main thread. Only the post-execute result is forwarded; there is no start or
 * cancel callback.
 */
package com.norratec.mobile.busanbus.fragments.tasks.favorite;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.FavoriteResult;

import java.util.ArrayList;

public class InitFavoriteTask extends AsyncTask<Integer, ArrayList<FavoriteResult>, ArrayList<FavoriteResult>> {

	private Activity mActivity;

	private InitFavoriteTaskListener mInitFavoriteTaskListener;

	public InitFavoriteTask(Activity activity, InitFavoriteTaskListener initFavoriteTaskListener) {
		mActivity = activity;

		mInitFavoriteTaskListener = initFavoriteTaskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<FavoriteResult> doInBackground(Integer... params) {
		ArrayList<FavoriteResult> resultList = null;

		try {
			DBManager dbManager = DBManager.getInstance(mActivity.getApplicationContext(), "BusanPersonalData.db");
			resultList = dbManager.getPersonalFavoriteList();
		} catch (Exception e) {
			// On any failure resultList stays null, so the listener must accept a null list.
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
		if (mInitFavoriteTaskListener != null) {
			mInitFavoriteTaskListener.onPostExecute(result);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public interface InitFavoriteTaskListener {
		public void onPostExecute(ArrayList<FavoriteResult> favoriteResultList);
	}
}
