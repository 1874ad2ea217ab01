/*
 * Shows the user's saved favorite routes, stations and route-plus-station pairs in a reorderable
 * list with live time information. onCreateView builds the views, action bar and popups, then
 * starts InitFavoriteTask. That task's result fills the adapter and starts
 * GetFavoriteTimeInfoTask, and each time result can schedule the next refresh through a Handler. A
 * tap on a row opens the matching detail screen, while a long press shows a QuickAction popup: row
 * popups open modify or delete dialogs whose callbacks reload the list, and header popups enter
 * drag mode for one section. In drag mode, confirm writes the reordered section back to the
 * personal database. The isDragMode flag is shared by the click handlers, the time-info listener
 * and the options menu.
 */
package com.norratec.mobile.busanbus.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mobeta.android.dslv.DragSortListView;
import com.norratec.mobile.busanbus.MainActivity;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.adapter.FavoriteInfoResultListAdapter;
import com.norratec.mobile.busanbus.constants.BusConstants.FavoriteType;
import com.norratec.mobile.busanbus.customview.ActionItem;
import com.norratec.mobile.busanbus.customview.QuickAction;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.fragments.dialog.DeleteFavoriteDialogFragment;
import com.norratec.mobile.busanbus.fragments.dialog.ModifyFavoriteDialogFragment;
import com.norratec.mobile.busanbus.fragments.tasks.favorite.GetFavoriteTimeInfoTask;
import com.norratec.mobile.busanbus.fragments.tasks.favorite.GetFavoriteTimeInfoTask.GetFavoriteTimeInfoTaskListener;
import com.norratec.mobile.busanbus.fragments.tasks.favorite.InitFavoriteTask;
import com.norratec.mobile.busanbus.fragments.tasks.favorite.InitFavoriteTask.InitFavoriteTaskListener;
import com.norratec.mobile.busanbus.fragments.tasks.favorite.LineIdAndBStopIdCheckTask;
import com.norratec.mobile.busanbus.fragments.tasks.favorite.LineIdAndBStopIdCheckTask.LineIdAndBStopIdCheckTaskListener;
import com.norratec.mobile.busanbus.utils.BSTextUtil;
import com.norratec.mobile.busanbus.utils.SharedPreferenceManager;

import java.util.ArrayList;

public class FavoriteRootFragment extends BaseFragment implements FavoriteInfoResultListAdapter.OnMoreInfoClickListener,
		ModifyFavoriteDialogFragment.OnModifyFavoriteListener, DeleteFavoriteDialogFragment.OnDeleteFavoriteListener {
	/**
	 * Action ids handed to the ActionItems and compared in the popup listeners. ID_MODIFY and
	 * ID_DELETE go only on the row popup, and ID_MODIFY_ALL goes only on the header popup.
	 */
	private static final int ID_MODIFY = 1;
	private static final int ID_DELETE = 2;
	private static final int ID_MODIFY_ALL = 4;

	/**
	 * One adapter serves both modes. Its setDefaultMode fills it with the full list and its
	 * setDragMode fills it with one section's database rows. Drop, remove, refresh and confirm all
	 * read its current item list.
	 */
	private FavoriteInfoResultListAdapter mFavoriteInfoResultListAdapter;

	/**
	 * The start methods cancel and replace these fields instead of reusing them, because an
	 * AsyncTask instance can be executed only once.
	 */
	private GetFavoriteTimeInfoTask mGetFavoriteTimeInfoTask;
	private InitFavoriteTask mInitFavoriteTask;
	private LineIdAndBStopIdCheckTask mLineIdAndBStopIdCheckTask;

	/**
	 * mQuickAction is the popup for ordinary rows and mQuickActionHeader is the popup for section
	 * headers.
	 */
	private QuickAction mQuickAction, mQuickActionHeader;

	private ViewHolder mViewHolder;
	private Menu mMenu;

	/**
	 * Records the section chosen when drag mode begins, so that confirm knows which table to
	 * rewrite. The initial value matches none of the header types, so a confirm before any drag
	 * mode writes nothing.
	 */
	private FavoriteType mCurrentFavoriteType = FavoriteType.FAVORITE_DEFAULT;
	/**
	 * Set only by the two action-bar mode methods. While it is true, row taps and long presses do
	 * nothing, time-info results are dropped and the drag menu is inflated.
	 */
	public boolean isDragMode = false;
	/**
	 * Created anew on each time-info result that has a non-zero refresh time, so both stay null
	 * until the first such result. onPause removes the pending post and onResume posts it again.
	 */
	private Handler mAutoRefreshHandle;
	private Runnable mAutoRefreshRunnable;

	/**
	 * Binds the layout views and wires up the list. As an inner class it writes the fragment's
	 * adapter field directly.
	 */
	class ViewHolder {
		public FrameLayout fragment_favorite_main_layout;
		public LinearLayout linearlayout_include_listview;
		public DragSortListView listview;

		public ViewHolder(View view) {
			fragment_favorite_main_layout = (FrameLayout) view
					.findViewById(R.id.fragment_favorite_main_layout);
			linearlayout_include_listview = (LinearLayout) view
					.findViewById(R.id.linearlayout_include_listview);
			listview = (DragSortListView) view.findViewById(R.id.listview);

			// The adapter is created only once, so a view rebuilt after the fragment returns from
			// the back stack reuses the existing items.
			if (mFavoriteInfoResultListAdapter == null) {
				mFavoriteInfoResultListAdapter = new FavoriteInfoResultListAdapter(
						getActivity(), FavoriteRootFragment.this);
			}
			// Dragging starts disabled; setActionBarDragMode enables it.
			listview.setDragEnabled(false);
			listview.setAdapter(mFavoriteInfoResultListAdapter);
			// onDrop and onRemove are field initialisers, which already hold their values when
			// onCreateView builds this holder.
			listview.setDropListener(onDrop);
			listview.setRemoveListener(onRemove);

			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Taps are ignored while reordering, so the user does not leave the screen
					// halfway through an edit.
					if (isDragMode) {
						return;
					}

					// Only the three plain types open a screen. Header rows match no branch, so
					// tapping them does nothing.
					final FavoriteResult favoriteResult = (FavoriteResult) parent
							.getAdapter().getItem(position);
					if (favoriteResult.favoriteType == FavoriteType.FAVORITE_ROUTE) {
						// 노선 아이템 선택시
						enterNextRouteInfoFragment(favoriteResult.routeId,
								favoriteResult.routeNum);
					} else if (favoriteResult.favoriteType == FavoriteType.FAVORITE_STATION) {
						// 정류소 아이템 선택시
						enterNextStationInfoFragment(favoriteResult.stationId,
								favoriteResult.stationNum,
								favoriteResult.stationName,
								favoriteResult.latitude,
								favoriteResult.longitude);
					} else if (favoriteResult.favoriteType == FavoriteType.FAVORITE_ROUTE_STATION) {
						// 버스&정류소 아이템 선택시
						enterNextRouteStationInfoFragment(
								favoriteResult.stationId,
								favoriteResult.stationNum,
								favoriteResult.stationName,
								favoriteResult.latitude,
								favoriteResult.longitude, favoriteResult.routeId,
								favoriteResult.routeNum);
					}

				}
			});

			listview.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
											   int position, long id) {
					if (isDragMode) {
						// Returning true in both branches consumes the long press, so no tap event
						// follows it.
						return true;
					}
					// A long press shows the same popup as the row's more-info button.
					onClickMoreInfoButton(view, position);
					return true;
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Order matters here: the holder must exist before initActionBar, because
		// setActionBarDefaultMode touches mViewHolder.listview. The popups must exist before any
		// row can be long-pressed.
		View view = inflater.inflate(R.layout.fragment_favorite_root,
				container, false);

		mViewHolder = new ViewHolder(view);

		initActionBar();

		initQuickAction();

		initFavoriteList();

		// Runs alongside the initial load. If it reports a change, the list is loaded a second
		// time.
		startLineIdAndBStopIdCheckTask(); // 노선 및 정류소 ID 체크

		return view;
	}

	/**
	 * 노선 및 정류소 ID 체크 리스너
	 */
	public LineIdAndBStopIdCheckTaskListener lineIdAndBStopIdCheckTaskListener = new LineIdAndBStopIdCheckTaskListener() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(boolean isModify) {
			// A false result leaves the list from the first load as it is.
			if (!isModify) {
			} else {
				startInitFavoriteTask();
			}
		}

		@Override
		public void onCanceled() {
		}
	};

	/**
	 * 시간정보 받아오는 리스너
	 */
	private GetFavoriteTimeInfoTaskListener getFavoriteTimeInfoTaskListener = new GetFavoriteTimeInfoTaskListener() {
		@Override
		public void onPreExecute() {
			// Replaces the refresh menu item with a spinner while the times load.
			setProgressing(true);
		}

		@Override
		public void onPostExecute(ArrayList<FavoriteResult> itemList) {
			try {
				// A result that arrives in drag mode is discarded as a whole. The spinner is not
				// cleared and no next refresh is scheduled, which leaves the section list being
				// reordered untouched.
				if (!isDragMode) {
					setProgressing(false);
					mFavoriteInfoResultListAdapter.setItemList(itemList);
					mFavoriteInfoResultListAdapter.notifyDataSetChanged();
					int autoRefreshTime = SharedPreferenceManager
							.getRefreshTime(getActivity());
					if (autoRefreshTime == 0) { // 자동갱신 할 필요 없다면.

					} else {
						// Removing the old pending post before replacing the handler keeps at most
						// one refresh queued. Each run starts a task whose result posts the next
						// run, so every result would otherwise add another chain.
						if (mAutoRefreshHandle != null
								&& mAutoRefreshRunnable != null) {
							mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
						}
						mAutoRefreshRunnable = null;
						mAutoRefreshHandle = null;

						// The runnable reads the adapter's item list when it runs, not the list
						// carried by this result.
						mAutoRefreshRunnable = new Runnable() {
							@Override
							public void run() {
								startGetFavoriteTimeInfoTask(
										mFavoriteInfoResultListAdapter.getItemList());
							}
						};
						mAutoRefreshHandle = new Handler();
						// The preference value is used directly as a postDelayed delay in
						// milliseconds, so 30000 means a refresh 30 seconds after this result
						// arrives. A value of 0 turns auto refresh off. While the screen is not
						// resumed, onResume posts it instead.
						if (isResumed())
							mAutoRefreshHandle.postDelayed(mAutoRefreshRunnable, autoRefreshTime); // 자동갱신
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCanceled() {
			setProgressing(false);
		}
	};

	/**
	 * Auto refresh waits while another screen covers this one or the app is in the background.
	 */
	@Override
	public void onPause() {
		// Stops the pending refresh so no task starts while the screen is covered.
		if (mAutoRefreshHandle != null) {
			mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		int autoRefreshTime = SharedPreferenceManager.getRefreshTime(getActivity());
		// Posts the full delay again rather than the time that was left. For example, with 30000,
		// leaving 20 s after a result and returning waits another 30 s. If the preference has been
		// set to 0 in the meantime, nothing is posted and the refresh loop ends.
		if (mAutoRefreshHandle != null && autoRefreshTime != 0) {
			mAutoRefreshHandle.postDelayed(mAutoRefreshRunnable, autoRefreshTime);
		}
	}

	/**
	 * 백그라운드 예약 삭제
	 */
	@Override
	public void onDetach() {
		try {
			// Clears the pending post so the runnable cannot start a task after detach. If no
			// refresh was ever scheduled the handler is null, and the resulting exception is
			// caught below.
			mAutoRefreshHandle.removeCallbacks(mAutoRefreshRunnable);
			mAutoRefreshRunnable = null;
			mAutoRefreshHandle = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	/**
	 * 즐겨찾기화면 백버튼(초기화)
	 */
	@Override
	public boolean onBackPressed() {
		// In drag mode, back discards the reorder without writing it: setDefaultMode reloads the
		// list from the database.
		if (isDragMode) {
			setDefaultMode();
			showWarningToast("즐겨찾기 수정 취소");
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	/**
	 * 노선 즐겨찾기 선택시 화면 전환 처리
	 * 
	 * @param routeId
	 * @param routeNum
	 */
	private void enterNextRouteInfoFragment(String routeId, String routeNum) {
		((MainActivity) getActivity()).changeToRouteInfoFragment(
				routeId, routeNum);
	}

	/**
	 * 정류소 즐겨찾기 선택시 화면 전환 처리
	 * 
	 * @param stationId
	 * @param stationNum
	 * @param stationName
	 * @param latitude
	 * @param longitude
	 */
	private void enterNextStationInfoFragment(String stationId,
			String stationNum, String stationName, String latitude,
			String longitude) {
		((MainActivity) getActivity())
				.changeToStationInfoFragment(stationId, stationNum, stationName,
						latitude, longitude);
	}

	/**
	 * 노선&정류소 즐겨찾기 선택시 화면 전환 처리
	 * 
	 * @param stationId
	 * @param stationNum
	 * @param stationName
	 * @param latitude
	 * @param longitude
	 * @param routeId
	 * @param routeNum
	 */
	private void enterNextRouteStationInfoFragment(String stationId,
			String stationNum, String stationName, String latitude,
			String longitude, String routeId, String routeNum) {

		// 정류소 번호가 들어가 있지 않은 경우 노선 화면으로 이동
		if (BSTextUtil.isEmpty(stationNum)) {
			((MainActivity) getActivity()).changeToRouteInfoFragment(
					routeId, routeNum, stationId);
		} else {
			((MainActivity) getActivity()).changeToStationInfoFragment(
					stationId, stationNum, stationName, latitude, longitude,
					routeId);
		}
	}

	@Override
	public void onClickMoreInfoButton(View view, int position) {
		// The position is stored in the popup so that its click listener can fetch the same
		// adapter item later.
		FavoriteResult favoriteResult = (FavoriteResult) mViewHolder.listview
				.getAdapter().getItem(position);
		// The three header types share the header popup. Every other type, including this one and
		// the final else, gets the row popup.
		if (favoriteResult.favoriteType == FavoriteType.FAVORITE_ROUTE_STATION) {
			mQuickAction.setListPosition(position);
			mQuickAction.show(view);
		} else if (favoriteResult.favoriteType == FavoriteType.FAVORITE_ROUTE_HEADER) {
			// Drag 모드 설정
			mQuickActionHeader.setListPosition(position);
			mQuickActionHeader.show(view);
		} else if (favoriteResult.favoriteType == FavoriteType.FAVORITE_STATION_HEADER) {
			// Drag 모드 설정
			mQuickActionHeader.setListPosition(position);
			mQuickActionHeader.show(view);
		} else if (favoriteResult.favoriteType == FavoriteType.FAVORITE_ROUTE_STATION_HEADER) {
			// Drag 모드 설정
			mQuickActionHeader.setListPosition(position);
			mQuickActionHeader.show(view);
		} else {
			mQuickAction.setListPosition(position);
			mQuickAction.show(view);
		}
	}

	@Override
	public void onModifyFavorite() {
		// Both dialog callbacks rebuild the list through InitFavoriteTask. That also refetches the
		// times and resets the action bar to default mode.
		initFavoriteList();
		showInfoToast("즐겨찾기 수정 완료");
	}

	@Override
	public void onDeleteFavorite() {
		initFavoriteList();
		showInfoToast("즐겨찾기 삭제 완료");
	}

	/**
	 * Public entry point, also used by setDefaultMode and the dialog callbacks.
	 */
	public void initFavoriteList() {
		startInitFavoriteTask();
	}

	/**
	 * 초기 즐겨찾기 화면 구성
	 */
	private InitFavoriteTaskListener initFavoriteTaskListener = new InitFavoriteTaskListener() {
		@Override
		public void onPostExecute(ArrayList<FavoriteResult> itemList) {
			// This fixes the load order: list first, then action bar reset, then the time fetch
			// for the same items, whose result then drives auto refresh.
			mFavoriteInfoResultListAdapter.setDefaultMode(itemList);
			mFavoriteInfoResultListAdapter.notifyDataSetChanged();
			setActionBarDefaultMode();
			startGetFavoriteTimeInfoTask(itemList);
		}
	};

	private void startInitFavoriteTask() {
		// A running load is cancelled before the new one is created, so a newer request supersedes
		// an older one.
		if (mInitFavoriteTask == null) {
			mInitFavoriteTask = new InitFavoriteTask(
					getActivity(), initFavoriteTaskListener);
		} else {
			mInitFavoriteTask.cancel(true);
			mInitFavoriteTask = null;
			mInitFavoriteTask = new InitFavoriteTask(
					getActivity(), initFavoriteTaskListener);
		}

		// THREAD_POOL_EXECUTOR lets the three kinds of task overlap. From Honeycomb on, plain
		// execute runs AsyncTasks one after another on a serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mInitFavoriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mInitFavoriteTask.execute();
		}
	}

	private void startGetFavoriteTimeInfoTask(ArrayList<FavoriteResult> itemList) {
		// A null list starts nothing and leaves any running time task alone.
		if (itemList == null) {
			return;
		}
		if (mGetFavoriteTimeInfoTask == null) {
			mGetFavoriteTimeInfoTask = new GetFavoriteTimeInfoTask(
					getActivity(), itemList,
					getFavoriteTimeInfoTaskListener);
		} else {
			mGetFavoriteTimeInfoTask.cancel(true);
			mGetFavoriteTimeInfoTask = null;
			mGetFavoriteTimeInfoTask = new GetFavoriteTimeInfoTask(
					getActivity(), itemList,
					getFavoriteTimeInfoTaskListener);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGetFavoriteTimeInfoTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mGetFavoriteTimeInfoTask.execute();
		}
	}

	private void startLineIdAndBStopIdCheckTask() {
		// Same cancel-and-replace pattern as the other two start methods.
		if (mLineIdAndBStopIdCheckTask == null) {
			mLineIdAndBStopIdCheckTask = new LineIdAndBStopIdCheckTask(
					getActivity(), lineIdAndBStopIdCheckTaskListener);
		} else {
			mLineIdAndBStopIdCheckTask.cancel(true);
			mLineIdAndBStopIdCheckTask = null;
			mLineIdAndBStopIdCheckTask = new LineIdAndBStopIdCheckTask(
					getActivity(), lineIdAndBStopIdCheckTaskListener);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mLineIdAndBStopIdCheckTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mLineIdAndBStopIdCheckTask.execute();
		}
	}

	private void initQuickAction() {
		// The ids tie each item to its branch in the listeners below; the header popup carries
		// only actionAllEdit.
		ActionItem actionEdit = new ActionItem(ID_MODIFY, "즐겨찾기 편집");
		ActionItem actionDelete = new ActionItem(ID_DELETE, "즐겨찾기 삭제");
		ActionItem actionAllEdit = new ActionItem(ID_MODIFY_ALL, "편집");

		// Create quick action view
		mQuickAction = new QuickAction(getActivity(), LinearLayout.VERTICAL);
		mQuickAction.addActionItem(actionEdit);
		mQuickAction.addActionItem(actionDelete);
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId, int listPosition) {
						// listPosition is the value stored by setListPosition in
						// onClickMoreInfoButton, so the item is looked up again when the action is
						// clicked.
						FavoriteResult result = mFavoriteInfoResultListAdapter
								.getItem(listPosition);
						String TAG_ModifyFavoriteDialogFragment = "ModifyFavoriteDialogFragment";
						if (actionId == ID_MODIFY) {
							// Any dialog already shown under this tag is removed in the same
							// transaction that shows the new one, so repeated taps do not stack
							// dialogs.
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction ft = fragmentManager
									.beginTransaction();
							Fragment prev = fragmentManager
									.findFragmentByTag(TAG_ModifyFavoriteDialogFragment);
							if (prev != null) {
								ft.remove(prev);
							}

							// Passes this fragment as the listener, so a successful edit returns
							// through onModifyFavorite.
							new ModifyFavoriteDialogFragment(result,
									FavoriteRootFragment.this).show(ft,
									TAG_ModifyFavoriteDialogFragment);
						} else if (actionId == ID_DELETE) {
							{
								String TAG_DeleteFavoriteDialogFragment = "DeleteFavoriteDialogFragment";
								FragmentManager fragmentManager = getFragmentManager();
								FragmentTransaction ft = fragmentManager
										.beginTransaction();
								Fragment prev = fragmentManager
										.findFragmentByTag(TAG_DeleteFavoriteDialogFragment);
								if (prev != null) {
									ft.remove(prev);
								}

								// Passes this fragment as the listener, so a successful delete
								// returns through onDeleteFavorite.
								new DeleteFavoriteDialogFragment(result,
										FavoriteRootFragment.this,
										getActivity()).show(ft,
										TAG_DeleteFavoriteDialogFragment);
							}
						}
					}
				});
		mQuickAction
				.setOnDismissListener(new QuickAction.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});

		// Create quick action view
		mQuickActionHeader = new QuickAction(getActivity(), LinearLayout.VERTICAL);
		mQuickActionHeader.addActionItem(actionAllEdit);

		mQuickActionHeader
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId, int listPosition) {
						FavoriteResult result = mFavoriteInfoResultListAdapter
								.getItem(listPosition);
						if (actionId == ID_MODIFY_ALL) {
							// The type of the header row decides which section enters drag mode.
							setDragMode(result.favoriteType);
						}
					}
				});
		mQuickActionHeader
				.setOnDismissListener(new QuickAction.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
	}

	/**
	 * 드래그 모드에 있다가 이전 상태로 되돌릴 때
	 */
	public void setDefaultMode() {
		// Leaving drag mode reloads from the database instead of keeping the edited list, so an
		// unconfirmed reorder is lost. The init listener calls setActionBarDefaultMode again once
		// the load finishes.
		initFavoriteList();
		setActionBarDefaultMode();
	}

	/**
	 * mMenu stays null until onCreateOptionsMenu runs, so earlier calls change nothing, as do
	 * calls made while the current menu has no refresh item.
	 */
	public void setProgressing(boolean isProgressing) {
		try {
			if (mMenu != null) {
				MenuItem menuItem = mMenu
						.findItem(R.id.favorite_root_menu_refresh);
				if (menuItem != null) {
					if (isProgressing) {
						MenuItemCompat.setActionView(menuItem,
								R.layout.actionbar_indeterminate_progress);
					} else {
						MenuItemCompat.setActionView(menuItem, null);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 해당 영역 드래그 모드 설정
	 * 
	 * @param favoriteType
	 */
	public void setDragMode(FavoriteType favoriteType) {
		// Each branch loads one section's rows straight from the personal database, without time
		// info, and switches the action bar. Any other type is ignored.
		if (favoriteType == FavoriteType.FAVORITE_ROUTE_HEADER) {
			// DB에서 목록 조회
			ArrayList<FavoriteResult> itemList = DBManager
					.getInstance(getActivity(), "BusanPersonalData.db")
					.getPersonalRouteFavoriteList();
			mFavoriteInfoResultListAdapter.setDragMode(itemList);
			mFavoriteInfoResultListAdapter.notifyDataSetChanged();
			mCurrentFavoriteType = FavoriteType.FAVORITE_ROUTE_HEADER;
			setActionBarDragMode();
			setTitle("버스 즐겨찾기 편집");
		} else if (favoriteType == FavoriteType.FAVORITE_STATION_HEADER) {
			// DB에서 목록 조회
			ArrayList<FavoriteResult> itemList = DBManager
					.getInstance(getActivity(), "BusanPersonalData.db")
					.getPersonalStationFavoriteList();
			mFavoriteInfoResultListAdapter.setDragMode(itemList);
			mFavoriteInfoResultListAdapter.notifyDataSetChanged();
			mCurrentFavoriteType = FavoriteType.FAVORITE_STATION_HEADER;
			setActionBarDragMode();
			setTitle("정류소 즐겨찾기 편집");
		} else if (favoriteType == FavoriteType.FAVORITE_ROUTE_STATION_HEADER) {
			// DB에서 목록 조회
			ArrayList<FavoriteResult> itemList = DBManager
					.getInstance(getActivity(), "BusanPersonalData.db")
					.getPersonalRouteStationFavoriteList();
			mFavoriteInfoResultListAdapter.setDragMode(itemList);
			mFavoriteInfoResultListAdapter.notifyDataSetChanged();
			mCurrentFavoriteType = FavoriteType.FAVORITE_ROUTE_STATION_HEADER;
			setActionBarDragMode();
			setTitle("버스&정류소 즐겨찾기 편집");
		}
	}

	public void setActionBarDragMode() {
		try {
			// The flag is set before the menu is invalidated because onCreateOptionsMenu reads it
			// to choose the drag menu.
			isDragMode = true;
			showInfoToast("드래그하여 순서를 변경해 주세요");
			mActivity.supportInvalidateOptionsMenu();
			mViewHolder.listview.setDragEnabled(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setActionBarDefaultMode() {
		try {
			// The flag is cleared first for the same reason, so the rebuilt menu is the normal one
			// with the refresh item.
			isDragMode = false;
			mActivity.supportInvalidateOptionsMenu();
			setTitle("즐겨찾기");
			mViewHolder.listview.setDragEnabled(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Drag&Drop 시 사용되는 리스너
	 */
	private com.mobeta.android.dslv.DragSortListView.DropListener onDrop = new com.mobeta.android.dslv.DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves one row as a remove followed by an insert at the target index. For example, in
			// [A,B,C], drop(0,2) removes A to give [B,C] and inserts it at 2 to give [B,C,A].
			FavoriteResult item = mFavoriteInfoResultListAdapter.getItem(from);
			mFavoriteInfoResultListAdapter.remove(item);
			mFavoriteInfoResultListAdapter.insert(item, to);
			mFavoriteInfoResultListAdapter.notifyDataSetChanged();
		}
	};

	private com.mobeta.android.dslv.DragSortListView.RemoveListener onRemove = new com.mobeta.android.dslv.DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removed rows leave only the adapter. The database changes only when confirm writes
			// the list.
			mFavoriteInfoResultListAdapter
					.remove(mFavoriteInfoResultListAdapter.getItem(which));
			mFavoriteInfoResultListAdapter.notifyDataSetChanged();
		}
	};

	private void showWarningToast(String msg) {
		showWarningToast(msg, -1);
	}

	private void showWarningToast(String msg, int iconResId) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private void showInfoToast(String msg) {
		showInfoToast(msg, -1);
	}

	private void showInfoToast(String msg, int iconResId) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void initActionBar() {
		// The home button is turned off on this screen. setHasOptionsMenu makes the framework call
		// onCreateOptionsMenu, and the invalidate rebuilds the menu at once.
		mActivity.setTitle("즐겨찾기");
		setActionBarDefaultMode();
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mActivity.getSupportActionBar().setHomeButtonEnabled(false);
		setHasOptionsMenu(true);
		mActivity.supportInvalidateOptionsMenu();
	}

	public void setTitle(String title) {
		mActivity.setTitle(title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Keeps the menu so that setProgressing can find the refresh item later. isDragMode picks
		// which menu resource is inflated.
		this.mMenu = menu;
		if (isDragMode) {
			inflater.inflate(R.menu.favorite_root_drag_menu, menu);
		} else {
			inflater.inflate(R.menu.favorite_root_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.favorite_root_menu_refresh:
			// Refetches times for whatever the adapter currently holds.
			startGetFavoriteTimeInfoTask(mFavoriteInfoResultListAdapter
					.getItemList());
			break;
		case R.id.favorite_root_menu_cancel:
			// 그 전값 그대로 반영
			setDefaultMode();
			showWarningToast("즐겨찾기 수정 취소");
			break;
		case R.id.favorite_root_menu_confirm:
			// 조회된 값 그대로 반영
			if (mCurrentFavoriteType == FavoriteType.FAVORITE_ROUTE_HEADER) {
				DBManager.getInstance(getActivity(), "BusanPersonalData.db")
						.replacePersonalRouteFavorite(
								mFavoriteInfoResultListAdapter.getItemList());
			} else if (mCurrentFavoriteType == FavoriteType.FAVORITE_STATION_HEADER) {
				DBManager.getInstance(getActivity(), "BusanPersonalData.db")
						.replacePersonalStationFavorite(
								mFavoriteInfoResultListAdapter.getItemList());
			} else if (mCurrentFavoriteType == FavoriteType.FAVORITE_ROUTE_STATION_HEADER) {
				DBManager.getInstance(getActivity(), "BusanPersonalData.db")
						.replacePersonalRouteStationFavorite(
								mFavoriteInfoResultListAdapter.getItemList());
			}
			setDefaultMode();
			showInfoToast("즐겨찾기 수정 완료");
			break;
		default:
			break;
		}
		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	}
