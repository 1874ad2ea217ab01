/*
 * Binds a list of StationInfoResult items to ListView rows that all use one layout, and reuses
 * inflated rows through a view holder stored as each row's tag. The caller supplies the list with
 * setItemList and, optionally, a selected route id with setSelectedRouteInfo. getView reads both
 * when each row is drawn, so a change shows only after the list is redrawn. The route name's color
 * comes from RouteTypeUtil, and exceptions from that lookup are caught so the row still renders.
 */
package com.norratec.mobile.busanbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.entity.StationInfoResult;
import com.norratec.mobile.busanbus.utils.BSTextUtil;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

import java.util.ArrayList;

public class StationInfoResultListAdapter extends BaseAdapter {

	Activity mActivity;

	/**
	 * Route id whose row gets the focus background; compared with each item's routeId in getView.
	 */
	String mSelectedRouteId;

	public StationInfoResultListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	ArrayList<StationInfoResult> mStationInfoResultList;

	public ArrayList<StationInfoResult> getList() {
		return mStationInfoResultList;
	}

	public void setSelectedRouteInfo(String routeId) {
		mSelectedRouteId = routeId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView requests no rows and getView never reads
		// the missing list.
		return mStationInfoResultList == null ? 0 : mStationInfoResultList
				.size();
	}

	@Override
	public Object getItem(int position) {
		return mStationInfoResultList == null ? null : mStationInfoResultList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow items when the list is replaced.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationInfoViewHolder holder;

		// Rows are inflated only when the ListView has none to recycle; a recycled row brings back
		// its holder through the tag.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.list_item_station_info_result, parent, false);

			holder = new StationInfoViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (StationInfoViewHolder) convertView.getTag();
		}

		// Null entries are skipped and the row is returned without new text.
		if (mStationInfoResultList.get(position) != null) {
			StationInfoResult data = mStationInfoResultList.get(position);
			holder.route_name.setText(data.routeNum);
			holder.route_description.setText(data.getRouteTypeByString());
			holder.arrive_info.setText(data.getArriveTime(mActivity));
			holder.arrive_info.setTextColor(data.arriveColor);
			
			// With no selected id the background is left as it is; otherwise the matching route
			// gets the focus drawable and every other route the normal drawer drawable.
			if (!BSTextUtil.isEmpty(mSelectedRouteId)) {
				if (mSelectedRouteId.equals(data.routeId)) {
					holder.relativelayout_main.setBackgroundResource(R.drawable.focus_drawer_selector);
				} else {
					holder.relativelayout_main.setBackgroundResource(R.drawable.drawer_selector);
				}
			}
			
			try {
				holder.route_name.setTextColor(RouteTypeUtil.getRouteTypeColor(
						mActivity, data));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Stores the reference as given and does not call notifyDataSetChanged, so the caller must
	 * refresh the list afterwards.
	 */
	public void setItemList(ArrayList<StationInfoResult> itemList) {
		this.mStationInfoResultList = itemList;
	}

	/**
	 * Caches the four child views so findViewById runs once per inflated row, not on every bind.
	 */
	private class StationInfoViewHolder {

		TextView route_name;
		TextView route_description;
		TextView arrive_info;
		RelativeLayout relativelayout_main;

		public StationInfoViewHolder(View v) {
			route_name = (TextView) v.findViewById(R.id.route_name);
			route_description = (TextView) v.findViewById(R.id.route_description);
			arrive_info = (TextView) v.findViewById(R.id.arrive_info);
			relativelayout_main = (RelativeLayout) v.findViewById(R.id.relativelayout_main);
		}
	}
}
