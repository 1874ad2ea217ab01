/*
 * Feeds a PinnedSectionListView of bus route search results, with a single pinned header at
 * position 0 followed by one row per route. The header reads "recent searches" or "search results"
 * depending on mCurrentState, which the caller sets with setCurrentState. Route rows show the
 * route number, coloured by route type through RouteTypeUtil, and a type label. Like the other
 * adapters, setters only store data, and the caller refreshes the list.
 */
package com.norratec.mobile.busanbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;
import com.norratec.mobile.busanbus.utils.BSTextUtil;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

import java.util.ArrayList;

public class RouteSearchResultListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	private final int VIEW_TYPE_SECTION = 0;
	private final int VIEW_TYPE_CONTENT = 1;

	/**
	 * Values for mCurrentState. They choose only the header text, not which data is shown.
	 */
	public static final int STATE_RECENT = 0;
	public static final int STATE_SEARCH = 1;

	public int mCurrentState = STATE_RECENT;
	private Activity mActivity;

	private ArrayList<SearchRouteResult> mRouteResultList = null;

	public RouteSearchResultListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Always at least 1, so the header stays visible even before any results are set. Content
	 * positions are therefore requested only when the list is non-null.
	 */
	@Override
	public int getCount() {
		if(mRouteResultList == null) {
			return 1;
		} else {
			return mRouteResultList.size() + 1;
		}
	}

	/**
	 * Position 0 is the header and returns null. Position p returns list index p-1.
	 */
	@Override
	public Object getItem(int position) {
		if(position == 0) {
			return null;
		} else {
			if(mRouteResultList == null) {
				return null;
			} else {
				return mRouteResultList.get(position - 1);
			}
		}
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position){
		if(getItemViewType(position) == VIEW_TYPE_SECTION) { return false; }
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		if(position == 0) { 
			return VIEW_TYPE_SECTION;
		} else {
			return VIEW_TYPE_CONTENT;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Only the header type is pinned, so it sticks to the top while route rows scroll under it.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		if(viewType == VIEW_TYPE_SECTION) {
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Inflates or reuses a view per type through its tag holder, then rebinds the text and colour
	 * for the position.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RouteResultItemViewHolder routeResultItemViewHolder = null;
		RouteResultHeaderItemViewHolder routeResultHeaderItemViewHolder = null;

		if(view == null) {
			if(getItemViewType(position) == VIEW_TYPE_SECTION) {
				view = mActivity.getLayoutInflater().inflate(R.layout.list_item_route_search_result_header, parent, false);
				routeResultHeaderItemViewHolder = new RouteResultHeaderItemViewHolder(view);
				view.setTag(routeResultHeaderItemViewHolder);
			} else {
				view = mActivity.getLayoutInflater().inflate(R.layout.list_item_route_search_result, parent, false);
				routeResultItemViewHolder = new RouteResultItemViewHolder(view);
				view.setTag(routeResultItemViewHolder);
			}	
		} else {
			if(getItemViewType(position) == VIEW_TYPE_SECTION) {
				routeResultHeaderItemViewHolder = (RouteResultHeaderItemViewHolder)view.getTag();
			} else {
				routeResultItemViewHolder = (RouteResultItemViewHolder)view.getTag();
			}	
		}

		if(getItemViewType(position) == VIEW_TYPE_SECTION) {
			// Any state other than STATE_RECENT shows the search-results title.
			if(mCurrentState == STATE_RECENT) {
				routeResultHeaderItemViewHolder.header.setText("최근 검색");
			} else {
				routeResultHeaderItemViewHolder.header.setText("검색 결과");
			}	
		} else {

			// A null entry leaves the reused row unchanged.
			if(mRouteResultList.get(position - 1) == null) {
				return view;
			}	

			final SearchRouteResult searchRouteResult = mRouteResultList.get(position - 1);
			final TextView routeNum = routeResultItemViewHolder.route_name;
			final TextView routeType = routeResultItemViewHolder.route_description;

			routeNum.setText(searchRouteResult.routeNum);
			// The label is cleared when there is no type string, so a recycled row does not keep
			// an old label.
			if(BSTextUtil.isEmpty(searchRouteResult.getRouteTypeByString()) == false) {	       
				routeType.setText(searchRouteResult.getRouteTypeByString());
			} else {
				routeType.setText("");	
			}

			// If the colour lookup throws, the stack trace is printed and the text colour stays as
			// it was, which on a recycled row is the previous route's colour.
			try {
				routeNum.setTextColor(RouteTypeUtil.getRouteTypeColor(mActivity, searchRouteResult));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	/**
	 * Stores the reference only. A null list shows just the header.
	 */
	public void setItemList(ArrayList<SearchRouteResult> routeResultList) {
		this.mRouteResultList = routeResultList;
	}

	public void setCurrentState(int CurrentState) {
		mCurrentState = CurrentState;
	}

	public int getCurrentState() {
		return mCurrentState;
	}

	private static class RouteResultHeaderItemViewHolder {
		TextView header;

		public RouteResultHeaderItemViewHolder(View baseView) {
			header = (TextView) baseView.findViewById(R.id.header);
		}
	}

	private static class RouteResultItemViewHolder {
		TextView route_name;
		TextView route_description;

		public RouteResultItemViewHolder(View baseView) {
			route_name = (TextView) baseView.findViewById(R.id.route_name); 
			route_description = (TextView) baseView.findViewById(R.id.route_description);
		}	
	}
}
