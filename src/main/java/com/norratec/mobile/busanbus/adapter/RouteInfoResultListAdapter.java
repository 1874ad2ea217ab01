/*
 * Backs a list screen for one bus route: row 0 is a header describing the route, and each later
 * row shows one station from the result list. getView colours each station row by travel direction
 * and marks whether it is a favourite or the selected station. It also places bus icons using the
 * isRoute and isBeforeRoute flags. The owning screen supplies state through setRouteInfo,
 * setItemList, setFavoriteStationList and setSelectedStationId. It then has to refresh the list
 * itself, because none of these setters notify the ListView. Clicks routed to onClick are passed,
 * with the row position taken from the view tag, to the OnStationInfoClickListener given at
 * construction.
 */
package com.norratec.mobile.busanbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.utils.BSTextUtil;
import com.norratec.mobile.busanbus.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class RouteInfoResultListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * View type ids returned by getItemViewType, kept inside 0..getViewTypeCount()-1 as
	 * BaseAdapter requires so ListView recycles header and station rows separately.
	 */
	private final int VIEW_TYPE_SECTION = 0;
	private final int VIEW_TYPE_CONTENT = 1;

	Activity mActivity;

	/**
	 * Station rows in display order; adapter position p maps to index p-1 because position 0 is
	 * the header.
	 */
	ArrayList<RouteInfoResult> mRouteInfoResultList;
	/**
	 * Returns the live list held by the adapter, so changes made through it show up on the next
	 * redraw.
	 */
	public ArrayList<RouteInfoResult> getList() {
		return mRouteInfoResultList;
	}
	Route mRoute;

	/**
	 * Stays null until setFavoriteStationList is called; isFavoriteStation treats null as no
	 * favourites.
	 */
	ArrayList<String> mFavoriteStationList;

	/**
	 * Station id drawn with the focus background unless that station is also a favourite.
	 */
	String mSelectedStationId;

	OnStationInfoClickListener mOnStationInfoClickListener = null;

	public RouteInfoResultListAdapter(
			Activity activity,
			OnStationInfoClickListener onStationInfoClickListener) {
		this.mActivity = activity;
		this.mOnStationInfoClickListener = onStationInfoClickListener;
	}

	/**
	 * One extra row for the header, e.g. 5 stations give 6 rows. With no list, the header alone is
	 * shown only once a route is set, and with neither set the list is empty.
	 */
	@Override
	public int getCount() {
		if(mRouteInfoResultList == null) {
			if(mRoute == null) {
				return 0;	
			} else {
				return 1;	
			}	
		} else {
			return mRouteInfoResultList.size() + 1;	
		}
	}

	/**
	 * Maps a position to its station, e.g. position 3 returns index 2. Out-of-range positions and
	 * a missing list yield null instead of throwing.
	 */
	@Override
	public RouteInfoResult getItem(int position) {
		// position 0 is the route header and has no item
		if(mRouteInfoResultList == null || position < 1 || position > mRouteInfoResultList.size()) {
			return null;
		} else {
			return mRouteInfoResultList.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The header row cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position){
		if(getItemViewType(position) == VIEW_TYPE_SECTION) {
			return false; 
		}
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
	 * Reuses the recycled view and its holder when one is passed in, then rebinds every field so
	 * no state from a previous row remains.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		RouteInfoHeaderViewHolder routeInfoHeaderViewHolder = null;
		RouteInfoViewHolder routeInfoViewHolder = null;

		// getCount is 0 in this state, so nothing should be drawn.
		if(mRouteInfoResultList == null && mRoute == null ) {
			return view;
		} 

		// ListView only hands back a view of the same view type, so the tag casts in the else
		// branch match the holder created here.
		if(view == null) {
			if(getItemViewType(position) == VIEW_TYPE_SECTION) {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.list_item_route_info_result_header, parent, false);

				routeInfoHeaderViewHolder = new RouteInfoHeaderViewHolder(view);
				view.setTag(routeInfoHeaderViewHolder);

			} else {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.list_item_route_info_result, parent, false);

				routeInfoViewHolder = new RouteInfoViewHolder(view);
				view.setTag(routeInfoViewHolder);
			}
		} else {
			if(getItemViewType(position) == VIEW_TYPE_SECTION) {
				routeInfoHeaderViewHolder = (RouteInfoHeaderViewHolder)view.getTag();
			} else {
				routeInfoViewHolder = (RouteInfoViewHolder)view.getTag();
			}
		}


		if(getItemViewType(position) == VIEW_TYPE_SECTION) {

			if(mRoute != null) {
				routeInfoHeaderViewHolder.linearlayout_header_main.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));
				final StringBuilder routeName = new StringBuilder();
				// Each part is appended only when present, so missing data leaves no stray
				// brackets. For example, number "100" with a type string gives the number plus the
				// bus suffix, followed by " [ type ] ".
				if(!BSTextUtil.isEmpty(mRoute.routeNum)) {
					routeName.append(mRoute.routeNum); routeName.append("번 버스");	
				}
	
				if(!BSTextUtil.isEmpty(mRoute.getRouteTypeByString())) {           
					routeName.append(" [ "); 
					routeName.append(mRoute.getRouteTypeByString()); 
					routeName.append(" ] ");
				}
				routeInfoHeaderViewHolder.textview_route_name.setText(routeName.toString());	

				final StringBuilder routeOtherInfo = new StringBuilder();

				// Each detail line needs all of its values: both endpoints, both first and last
				// times, or all three intervals. Otherwise that line is omitted entirely.
				if(!BSTextUtil.isEmpty(mRoute.startLocation) && !BSTextUtil.isEmpty(mRoute.endLocation)) {
					routeOtherInfo.append(mRoute.startLocation); routeOtherInfo.append("<->"); routeOtherInfo.append(mRoute.endLocation);	
				}	

				if(!BSTextUtil.isEmpty(mRoute.startTime) && !BSTextUtil.isEmpty(mRoute.endTime)) {
					routeOtherInfo.append("\n첫차 [ ");  routeOtherInfo.append(mRoute.startTime); 
					routeOtherInfo.append(" ] 막차 [ "); routeOtherInfo.append(mRoute.endTime); routeOtherInfo.append(" ]");	
				}
				if(!BSTextUtil.isEmpty(mRoute.intervalRushHour) && !BSTextUtil.isEmpty(mRoute.intervalNormal) && !BSTextUtil.isEmpty(mRoute.intervalHoliday)){
					routeOtherInfo.append("\n배차간격 출퇴근 [ ");
					routeOtherInfo.append(mRoute.intervalRushHour);
					routeOtherInfo.append(" ] 평상시 [ ");
					routeOtherInfo.append(mRoute.intervalNormal);
					routeOtherInfo.append(" ] 공휴일 [ ");
					routeOtherInfo.append(mRoute.intervalHoliday);
					routeOtherInfo.append(" ]"); 
				}

				routeInfoHeaderViewHolder.textview_route_other_info.setText(routeOtherInfo);
			} else {
				// A header shown before the route is known is blanked, so a recycled header never
				// shows a previous route.
				routeInfoHeaderViewHolder.linearlayout_header_main.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				routeInfoHeaderViewHolder.textview_route_name.setText("");
				routeInfoHeaderViewHolder.textview_route_other_info.setText("");
			}
		} else {

			// A null entry leaves the row as it was inflated or recycled, without rebinding.
			if(mRouteInfoResultList.get(position - 1) == null) {
				return view;
			}
			final RouteInfoResult routeInfoResult = mRouteInfoResultList.get(position - 1);
			routeInfoViewHolder.textview_station_name.setText(routeInfoResult.getStationName());
			routeInfoViewHolder.textview_station_num.setText(routeInfoResult.getStationNum());
			//즐겨찾기 등록된 경우
			if(isFavoriteStation(routeInfoResult.stationId)) {
				routeInfoViewHolder.relativelayout_main.setBackgroundResource(R.drawable.favorite_drawer_selector);
			} else {
				// Reached only for non-favourites, so a favourite keeps its favourite background
				// even when it is also the selected station.
				if(mSelectedStationId != null && (mSelectedStationId.equals(routeInfoResult.stationId))) {
					routeInfoViewHolder.relativelayout_main.setBackgroundResource(R.drawable.focus_drawer_selector);
				} else {
					routeInfoViewHolder.relativelayout_main.setBackgroundResource(R.drawable.drawer_selector);	
				}
			}


			// All three direction bars and the refresh icon are set in every branch, because a
			// recycled row could otherwise keep another station's colours. UP uses the theme main
			// colour, DOWN uses the theme system colour, and any other direction falls to the last
			// branch.
			if(routeInfoResult.dir == RouteInfoResult.ROUTE_INFO_RESULT_DIR.UP) {
				routeInfoViewHolder.imageview_isroute_background_1_1.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_isroute_background_1_2.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_isroute_background_2.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_refresh_icon.setVisibility(View.INVISIBLE);
			} else if(routeInfoResult.dir == RouteInfoResult.ROUTE_INFO_RESULT_DIR.DOWN) {
				routeInfoViewHolder.imageview_isroute_background_1_1.setBackgroundColor(ThemeUtil.getSystemColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_isroute_background_1_2.setBackgroundColor(ThemeUtil.getSystemColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_isroute_background_2.setBackgroundColor(ThemeUtil.getSystemColor(mActivity,ThemeUtil.getTheme(mActivity)));

				routeInfoViewHolder.imageview_refresh_icon.setVisibility(View.INVISIBLE);
			} else if(position > 0 && routeInfoResult.dir == RouteInfoResult.ROUTE_INFO_RESULT_DIR.TURN) {
				routeInfoViewHolder.imageview_isroute_background_1_1.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_isroute_background_1_2.setBackgroundColor(ThemeUtil.getSystemColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_isroute_background_2.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));

				routeInfoViewHolder.imageview_refresh_icon.setVisibility(View.VISIBLE);
			} else {
				routeInfoViewHolder.imageview_isroute_background_1_1.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_isroute_background_1_2.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));
				routeInfoViewHolder.imageview_isroute_background_2.setBackgroundColor(ThemeUtil.getMainColor(mActivity,ThemeUtil.getTheme(mActivity)));

				routeInfoViewHolder.imageview_refresh_icon.setVisibility(View.INVISIBLE);
			}

			// Arrival text comes straight from the result and is set for every station row.
			routeInfoViewHolder.textview_station_arrive_info.setText(routeInfoResult.getArriveInfo());

			// Both bus icons take the colour for the route type. Rapid and the late-night type
			// share red, and an unknown type or a missing route falls back to blue.
			if(mRoute != null) {            
				switch (mRoute.getRouteType()) {
				case ROUTE_DEFAULT : 
					routeInfoViewHolder.imageview_isroute_center.setImageResource(R.drawable.isbus_blue);
					routeInfoViewHolder.imageview_isroute_top.setImageResource(R.drawable.isbus_blue);
					break;
				case ROUTE_CHAIR:
					routeInfoViewHolder.imageview_isroute_center.setImageResource(R.drawable.isbus_yellow);
					routeInfoViewHolder.imageview_isroute_top.setImageResource(R.drawable.isbus_yellow);
					break;
				case ROUTE_MAUL:
					routeInfoViewHolder.imageview_isroute_center.setImageResource(R.drawable.isbus_green);
					routeInfoViewHolder.imageview_isroute_top.setImageResource(R.drawable.isbus_green);
					break;
				case ROUTE_RAPID:
					routeInfoViewHolder.imageview_isroute_center.setImageResource(R.drawable.isbus_red);
					routeInfoViewHolder.imageview_isroute_top.setImageResource(R.drawable.isbus_red);
					break;
				case ROUTE_SIMYA:
					routeInfoViewHolder.imageview_isroute_center.setImageResource(R.drawable.isbus_red);
					routeInfoViewHolder.imageview_isroute_top.setImageResource(R.drawable.isbus_red);
					break;
				default:
					routeInfoViewHolder.imageview_isroute_center.setImageResource(R.drawable.isbus_blue);
					routeInfoViewHolder.imageview_isroute_top.setImageResource(R.drawable.isbus_blue);
					break;
				}	  
			} else {
				routeInfoViewHolder.imageview_isroute_center.setImageResource(R.drawable.isbus_blue);
				routeInfoViewHolder.imageview_isroute_top.setImageResource(R.drawable.isbus_blue);
			}

			// isRoute shows the icon centred on this station and isBeforeRoute shows the one at
			// the top edge. Both are hidden when neither flag is set, so recycled rows lose stale
			// icons.
			if(routeInfoResult.isRoute && routeInfoResult.isBeforeRoute) {
				routeInfoViewHolder.imageview_isroute_top.setVisibility(View.VISIBLE);
				routeInfoViewHolder.imageview_isroute_center.setVisibility(View.VISIBLE);
			} else if(routeInfoResult.isRoute) {
				routeInfoViewHolder.imageview_isroute_top.setVisibility(View.INVISIBLE);
				routeInfoViewHolder.imageview_isroute_center.setVisibility(View.VISIBLE);
			} else if(routeInfoResult.isBeforeRoute) {
				routeInfoViewHolder.imageview_isroute_top.setVisibility(View.VISIBLE);
				routeInfoViewHolder.imageview_isroute_center.setVisibility(View.INVISIBLE);
			} else {
				routeInfoViewHolder.imageview_isroute_top.setVisibility(View.INVISIBLE);
				routeInfoViewHolder.imageview_isroute_center.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	/**
	 * Only stores the reference, so the caller must refresh the list for getCount and getView to
	 * use it.
	 */
	public void setItemList(ArrayList<RouteInfoResult> routeInfoResultList) {
		this.mRouteInfoResultList = routeInfoResultList;
	}

	/**
	 * The header and the icon colours read this route on the next redraw, and null gives a blank
	 * white header and blue icons.
	 */
	public void setRouteInfo(Route route) {
		this.mRoute = route;
	}

	/**
	 * Appends without a duplicate check, so the same id may be stored more than once.
	 */
	public void insertFavoriteStationList(String assignStationId) {
		this.mFavoriteStationList.add(assignStationId);
	}

	/**
	 * Removes every matching entry, including duplicates. It uses Iterator.remove because removing
	 * through the list inside the loop would throw ConcurrentModificationException.
	 */
	public void deleteFavoriteStationList(String assignStationId) {      
		for (Iterator<String> iterator = this.mFavoriteStationList.iterator(); iterator.hasNext();) {
			String stationId = iterator.next();
			if (stationId.equals(assignStationId)) {
				iterator.remove();
			}
		}
	}

	public ArrayList<String> getFavoriteStationList() {
		return mFavoriteStationList;
	}

	public void setFavoriteStationList(ArrayList<String> favoriteStationList) {
		this.mFavoriteStationList = favoriteStationList;
	}

	/**
	 * Linear scan with exact string match. Null entries are skipped, and a null stationId always
	 * returns false.
	 */
	public boolean isFavoriteStation(String stationId) {
		if (mFavoriteStationList != null) {
			for (String favoriteStationId : mFavoriteStationList) {
				if (favoriteStationId == null)
					continue;
				if (stationId == null)
					continue;
				if (favoriteStationId.equals(stationId))
					return true;
			}
		}
		return false;
	}

	/**
	 * Expects the clicked view's tag to be the row position boxed as an Integer, and forwards it
	 * unchanged to the listener.
	 */
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		mOnStationInfoClickListener.onClickStationArrowButton(v, position);
	}

	/**
	 * Passing null clears the focus highlight on the next redraw.
	 */
	public void setSelectedStationId(String stationId) {
		this.mSelectedStationId = stationId;	
	}

	/**
	 * Caches the header's child views so rebinding avoids findViewById on every redraw.
	 */
	private class RouteInfoHeaderViewHolder {
		LinearLayout linearlayout_header_main;
		TextView textview_route_name;
		TextView textview_route_other_info;

		public RouteInfoHeaderViewHolder(View base) {
			this.linearlayout_header_main = (LinearLayout) base.findViewById(R.id.linearlayout_header_main);
			this.textview_route_name = (TextView) base.findViewById(R.id.textview_route_name);	
			this.textview_route_other_info = (TextView) base.findViewById(R.id.textview_route_other_info);
		}
	}

	/**
	 * Caches a station row's views. The three background images form the direction bar, and the
	 * two bus icons mark vehicle position.
	 */
	private class RouteInfoViewHolder {
		RelativeLayout relativelayout_main;
		TextView textview_station_name;
		TextView textview_station_num;
		TextView textview_station_arrive_info;
		ImageView imageview_isroute_background_1_1;
		ImageView imageview_isroute_background_1_2;
		ImageView imageview_isroute_background_2;
		ImageView imageview_isroute_center;
		ImageView imageview_isroute_top;

		ImageView imageview_refresh_icon;

		public RouteInfoViewHolder(View baseView) {
			this.relativelayout_main = (RelativeLayout) baseView.findViewById(R.id.relativelayout_main);
			this.textview_station_name = (TextView) baseView.findViewById(R.id.textview_station_name);
			this.textview_station_num = (TextView) baseView.findViewById(R.id.textview_station_num);
			this.textview_station_arrive_info = (TextView) baseView.findViewById(R.id.textview_station_arrive_info);
			this.imageview_isroute_background_1_1 = (ImageView) baseView.findViewById(R.id.imageview_isroute_background_1_1);
			this.imageview_isroute_background_1_2 = (ImageView) baseView.findViewById(R.id.imageview_isroute_background_1_2);
			this.imageview_isroute_background_2 = (ImageView) baseView.findViewById(R.id.imageview_isroute_background_2);
			this.imageview_isroute_center = (ImageView) baseView.findViewById(R.id.imageview_isroute_center);
			this.imageview_isroute_top = (ImageView) baseView.findViewById(R.id.imageview_isroute_top);

			this.imageview_refresh_icon = (ImageView) baseView.findViewById(R.id.imageview_refresh_icon);
		}
	}

	/**
	 * Receives the clicked view and the row position read from its tag.
	 */
	public interface OnStationInfoClickListener {
		public void onClickStationArrowButton(View v, int position);
	}
}
