/*
 * Runs a station search screen in which a text field and a search icon drive a two-stage lookup,
 * and a tapped result opens the station info screen through the hosting MainActivity. A search
 * first runs a cache task. Its listener shows any cached hits and then always starts a server
 * task, asking for the progress panel only when the cache returned nothing. When the field is
 * cleared, or when the adapter is first created, a recent-searches task fills the same adapter in
 * its recent state instead. Each task field holds the latest task of its kind, and each start
 * method cancels the previous instance before creating and running a new one.
 */
package com.norratec.mobile.busanbus.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.norratec.mobile.busanbus.MainActivity;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.adapter.StationSearchResultListAdapter;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.SearchStationResult;
import com.norratec.mobile.busanbus.fragments.tasks.station.search.RecentStationTask;
import com.norratec.mobile.busanbus.fragments.tasks.station.search.SearchStationCacheTask;
import com.norratec.mobile.busanbus.fragments.tasks.station.search.SearchStationTask;
import com.norratec.mobile.busanbus.utils.BSTextUtil;

import java.util.ArrayList;

/**
 * mActivity, inherited from BaseFragment, supplies the title and support action bar used in
 * initActionBar.
 */
public class StationRootFragment extends BaseFragment {

	/**
	 * Set in onCreateView; hideKeyboard and the server-task listener dereference it, so they rely
	 * on the view having been created.
	 */
	private ViewHolder mViewHolder;

	/**
	 * One adapter serves both recent entries and search results, and its current state tells which
	 * kind it holds. It is created only once, so a recreated view reuses the same list.
	 */
	private StationSearchResultListAdapter mStationSearchResultListAdapter;

	/**
	 * These fields let a new start or a cleared search field cancel the task still running.
	 */
	private RecentStationTask mRecentStationTask;
	private SearchStationCacheTask mSearchStationCacheTask;
	private SearchStationTask mSearchStationTask;

	// ======================= Life Cycle Functions =======================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_station_root, container, false);

		// Building the holder also wires every listener and, when the adapter is first created,
		// starts loading recent searches.
		mViewHolder = new ViewHolder(v);

		init();

		return v;
	}

	// ======================= Activity Functions =======================

	private void enterNextFragment(String stationID, String stationNumber, String stationName, String latitude, String longitude) {

		// The keyboard is closed before the switch so it does not stay up over the next screen.
		// The cast on the next line requires the host to be a MainActivity, or it throws
		// ClassCastException.
		hideKeyboard();

		((MainActivity) getActivity()).changeToStationInfoFragment(stationID, stationNumber, stationName, latitude, longitude);
	}

	// ======================= View Holder Class =======================

	private class ViewHolder {
		public EditText edittext_search;
		public ImageView imageview_search;
		public PinnedSectionListView listview_search_result;
		public LinearLayout linearlayout_searching_progress;

		/**
		 * Looks up the views first, because every listener installed below refers to these fields.
		 */
		public ViewHolder(View v) {
			edittext_search = (EditText) v.findViewById(R.id.edittext_search);
			imageview_search = (ImageView) v.findViewById(R.id.imageview_search);
			listview_search_result = (PinnedSectionListView) v.findViewById(R.id.listview_search_result);
			linearlayout_searching_progress = (LinearLayout) v.findViewById(R.id.linearlayout_searching_progress);

			edittext_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionID, KeyEvent keyEvent) {

					// Only the IME search action starts a lookup, and empty text is ignored, so a
					// search never runs with an empty term. Returning false leaves the key event
					// to default handling.
					if (actionID == EditorInfo.IME_ACTION_SEARCH) {
						hideKeyboard();

						if (edittext_search != null) {
							if (edittext_search.getText() != null) {
								if (edittext_search.getText().length() != 0) {
									String searchTerm = edittext_search.getText().toString();

									startCacheSearchStation(searchTerm);
								}
							}
						}
					}

					return false;
				}
			});

			// A tap on the search icon follows the same path as the IME search action: hide the
			// keyboard, then search if the field has text.
			imageview_search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard();

					if (edittext_search != null) {
						if (edittext_search.getText() != null) {
							if (edittext_search.getText().length() != 0) {
								String searchTerm = edittext_search.getText().toString();

								startCacheSearchStation(searchTerm);
							}
						}
					}
				}
			});

			listview_search_result.setShadowVisible(false);
			// The recent load runs only on the first adapter creation, so recreating the view
			// keeps whatever list was shown rather than reloading.
			if (mStationSearchResultListAdapter == null) {
				mStationSearchResultListAdapter = new StationSearchResultListAdapter(getActivity());
				startRecentSearch();
			}
			listview_search_result.setAdapter(mStationSearchResultListAdapter);
			listview_search_result.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView listView, int scrollState) {
					// Any scroll-state change, such as the start of a drag, closes the keyboard.
					hideKeyboard();
				}

				@Override
				public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
			listview_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

					// Reads the row from the list's own adapter, so the position maps to the same
					// list that is on screen.
					final SearchStationResult station = (SearchStationResult) parent.getAdapter().getItem(position);

					// 정류장번호가 없으면(기본 아이템) 그냥 리턴
					if (BSTextUtil.isEmpty(station.stationNum)) {
						return;
					}

					// 최근 검색 추가
					new Thread() {

						@Override
						public void run() {
							DBManager.getInstance(getActivity(), "BusanPersonalData.db").insertStationSearch(station);
						}
					}.start();

					// Disables the list for 800 ms after a tap, so a fast second tap cannot open
					// the station screen twice. The Handler posts back to the thread that created
					// it here, which is the UI thread.
					listview_search_result.setEnabled(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listview_search_result.setEnabled(true);
						}
					}, 800);

					// 정류장정보 화면으로 전환
					enterNextFragment(station.stationId, station.stationNum, station.stationName, station.latitude, station.longitude);
				}
			});
			listview_search_result.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
					// A long press depends on the adapter state. Only recent entries can be
					// deleted; a press on a search result is consumed without action. Returning
					// true keeps a normal click from also firing.
					int currentState = mStationSearchResultListAdapter.getCurrentState();

					switch (currentState) {
					case StationSearchResultListAdapter.STATE_RECENT: // recent searches
						SearchStationResult station = (SearchStationResult) parent.getAdapter().getItem(position);
						if (station == null) {
							return true;
						}

						// The delete runs on the UI thread, keyed by stationId. A new recent task
						// then reloads the list so the removed row disappears.
						DBManager.getInstance(getActivity(), "BusanPersonalData.db").deleteStationSearch(station.stationId);
						showInfoToast("최근 검색 삭제");

						// 최근 검색 갱신
						startRecentSearch();

						break;
					case StationSearchResultListAdapter.STATE_SEARCH: // search results
						break;
					}
					return true;
				}
			});
			edittext_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Clearing the field cancels a running search and switches the list back to
					// recent searches. Typing alone never starts a search; only the IME search
					// action or the search icon does.
					if (s == null || s.length() == 0) {
						if (mSearchStationCacheTask != null) mSearchStationCacheTask.cancel(true);
						if (mSearchStationTask != null) mSearchStationTask.cancel(true);
						startRecentSearch();
					}
				}
			});
		}

	}

	// ======================= Init =======================

	private void init() {
		// Setup here only touches the action bar; the views are wired in ViewHolder.
		initActionBar();
	}

	@Override
	public void initActionBar() {

		mActivity.setTitle("정류장");

		// Home and up stay disabled on this screen, so the action bar shows no back affordance.
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mActivity.getSupportActionBar().setHomeButtonEnabled(false);

		// The menu is invalidated after enabling options so it is rebuilt with this fragment's
		// items.
		setHasOptionsMenu(true);
		mActivity.supportInvalidateOptionsMenu();
	}

	// ======================= View Task Listener =======================

	// [START] Task

	public RecentStationTask.RecentStationTaskListener recentStationSearchListener = new RecentStationTask.RecentStationTaskListener() {

		@Override
		public void onOnPreExecute() {

		}

		@Override
		public void onProgressUpdate() {
			// Do Nothing
		}

		@Override
		public void onPostExecute(ArrayList<SearchStationResult> searchResultList) {

			// The state is set to recent before the items are swapped, so a long press on these
			// rows deletes them.
			if (mStationSearchResultListAdapter != null) {
				mStationSearchResultListAdapter.setCurrentState(StationSearchResultListAdapter.STATE_RECENT);
				mStationSearchResultListAdapter.setItemList(searchResultList);
				mStationSearchResultListAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onCanceled() {

		}

	};

	/**
	 * A server search always follows the cache lookup. For example, if the cache returns 3
	 * stations, they are shown at once and the server task starts without progress; if it returns
	 * null or an empty list, the list is left as is and the server task shows progress.
	 */
	public SearchStationCacheTask.SearchStationCacheTaskListener searchStationCacheTaskListener = new SearchStationCacheTask.SearchStationCacheTaskListener() {

		@Override
		public void onPostExecute(ArrayList<SearchStationResult> searchResultList, String searchTerm) {

			// 시간이 좀 걸려도 한번 더 서버에서 받아옴
			if (mStationSearchResultListAdapter != null && searchResultList != null && searchResultList.size() > 0) {

				// 결과 보여주기
				mStationSearchResultListAdapter.setCurrentState(StationSearchResultListAdapter.STATE_SEARCH);
				mStationSearchResultListAdapter.setItemList(searchResultList);
				mStationSearchResultListAdapter.notifyDataSetChanged();

				// 캐시에서 결과 찾은 경우, progress bar 표시 안함
				startSearchStationTask(searchTerm, false);
			} else {
				// 캐시에 결과 없을경우, progress bar 표시
				startSearchStationTask(searchTerm, true);
			}
		}
	};

	public SearchStationTask.SearchStationTaskListener searchStationTaskListener = new SearchStationTask.SearchStationTaskListener() {

		@Override
		public void onOnPreExecute(boolean needToShowProgress) {
			// The panel is shown only on request. The two later callbacks hide it in every case,
			// including a search with no cache hits.
			if (needToShowProgress) {
				mViewHolder.linearlayout_searching_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgressUpdate() {
			// Do Nothing
		}

		@Override
		public void onPostExecute(ArrayList<SearchStationResult> searchResultList) {
			mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);

			// A null or empty server result leaves the current list untouched, so cached hits
			// shown earlier stay visible.
			if (mStationSearchResultListAdapter != null && searchResultList != null && searchResultList.size() > 0) {
				// 결과 보여주기
				mStationSearchResultListAdapter.setCurrentState(StationSearchResultListAdapter.STATE_SEARCH);
				mStationSearchResultListAdapter.setItemList(searchResultList);
				mStationSearchResultListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCanceled() {
			// Hiding the panel on cancel matters when the field is cleared mid-search, because
			// that cancels the server task.
			mViewHolder.linearlayout_searching_progress.setVisibility(View.INVISIBLE);
		}
	};

	// [END] Task

	// ======================= View Functions =======================

	private void startRecentSearch() {

		// An AsyncTask instance can execute only once, so every start builds a new instance after
		// cancelling the old one with interruption allowed.
		if (mRecentStationTask == null) {
			// 처음 작동할 때
			mRecentStationTask = new RecentStationTask(getActivity(), recentStationSearchListener);
		} else {
			mRecentStationTask.cancel(true);
			mRecentStationTask = null;

			mRecentStationTask = new RecentStationTask(getActivity(), recentStationSearchListener);
		}

		// From Honeycomb on, execute() runs tasks one at a time on a serial executor; the thread
		// pool lets this task run alongside the other kinds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mRecentStationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mRecentStationTask.execute();
		}
	}

	private void startCacheSearchStation(String searchTerm) {
		if (mSearchStationCacheTask == null) {
			// 처음 작동할 때
			mSearchStationCacheTask = new SearchStationCacheTask(getActivity(), searchTerm, searchStationCacheTaskListener);
		} else {
			mSearchStationCacheTask.cancel(true);
			mSearchStationCacheTask = null;

			mSearchStationCacheTask = new SearchStationCacheTask(getActivity(), searchTerm, searchStationCacheTaskListener);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The term is passed both to the constructor and as the execute parameter.
            mSearchStationCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchTerm);
		} else {
            mSearchStationCacheTask.execute(searchTerm);
		}
	}

	/**
	 * The flag goes to the task, and the listener's pre-execute callback receives a flag that
	 * decides whether the progress panel appears.
	 */
	private void startSearchStationTask(String searchTerm, boolean needToShowpProgress) {

		if (mSearchStationTask == null) {
			// 처음 작동할 때
			mSearchStationTask = new SearchStationTask(getActivity(), searchTerm, needToShowpProgress, searchStationTaskListener);
		} else {
			mSearchStationTask.cancel(true);
			mSearchStationTask = null;

			mSearchStationTask = new SearchStationTask(getActivity(), searchTerm, needToShowpProgress, searchStationTaskListener);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mSearchStationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mSearchStationTask.execute();
		}
	}

	private void hideKeyboard() {
		// Uses the search field's window token, so it needs mViewHolder to be set and the fragment
		// to be attached to an activity.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mViewHolder.edittext_search.getWindowToken(), 0);
	}

	// ================= Toast Helper Functions =================

	private void showWarningToast(String msg) {
		// Passes -1 as the duration to the two-argument overload.
		showWarningToast(msg, -1);
	}

	private void showWarningToast(String msg, int duration) {
		// Shows a LENGTH_SHORT toast using the fragment's context.
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private void showInfoToast(String msg) {
		// Passes -1 as the duration, in the same way as the warning helper.
		showInfoToast(msg, -1);
	}

	private void showInfoToast(String msg, int duration) {
		// Used for the confirmation shown after a recent entry is deleted on long press.
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
