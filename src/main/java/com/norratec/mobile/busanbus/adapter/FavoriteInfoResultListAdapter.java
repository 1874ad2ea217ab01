/*
 * Feeds a ListView of saved favorites, each a route, a station or a route at a station, from a
 * shared list of FavoriteResult items. In default mode, header-type items become section rows with
 * a modify icon and other items become content rows. In drag mode every row uses the drag layout.
 * The host fragment sets the list and mode, and is called back through OnMoreInfoClickListener
 * when an icon is tapped. remove and insert edit that same list during a reorder; no method here
 * calls notifyDataSetChanged, so the caller must.
 */
package com.norratec.mobile.busanbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.fragments.FavoriteRootFragment;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

import java.util.ArrayList;

public class FavoriteInfoResultListAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Receives icon taps from onClick; the constructor fills it with the fragment, which therefore
     * has to implement OnMoreInfoClickListener.
     */
    OnMoreInfoClickListener mHost;

    /**
     * Selects how getItemViewType classifies rows; changed only by the setDefaultMode and
     * setDragMode overloads.
     */
    private final int MODE_DEFAULT = 0;

    private final int MODE_DRAG = 1;

    private int mCurrentMode = MODE_DEFAULT;

    /**
     * Row view types must stay in the range 0 to getViewTypeCount() - 1, because the ListView uses
     * them to pick recycled views.
     */
    private final int VIEW_TYPE_SECTION = 0;

    private final int VIEW_TYPE_CONTENT = 1;

    private final int VIEW_TYPE_DRAG = 2;

    /**
     * Held by reference, not copied, so remove and insert change the caller's list. A null list
     * gives a count of zero.
     */
    ArrayList<FavoriteResult> mFavoriteResultList = null;

	private Activity mActivity;
	
	public FavoriteInfoResultListAdapter(Activity act, FavoriteRootFragment favoriteRootFragment) {
		mActivity = act;
		mHost = favoriteRootFragment;
	}

	@Override
	public int getCount() {
		if(mFavoriteResultList == null) {
			return 0;
		}
		return mFavoriteResultList.size();
	}

    /**
     * Returns the current item list.
     */
    public ArrayList<FavoriteResult> getItemList() {
        return mFavoriteResultList;
    }

	@Override
	public FavoriteResult getItem(int position) {
		// Returns null for a null list or a position past the end. Negative positions are not
		// checked and reach ArrayList.get.
		return (mFavoriteResultList == null || position >= mFavoriteResultList.size()) ? null : mFavoriteResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow rows rather than items and change whenever
		// the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a row by inflating a layout only when no recycled view is offered, and stores the
        // matching holder in the view tag. It then binds that holder according to the same view
        // type. The recycler hands back views of the same type, so the tag cast below matches the
        // layout.
        FavoriteViewHolder holder = null;

        if (convertView == null) {
            if (getItemViewType(position) == VIEW_TYPE_SECTION) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_favorite_result_header, parent, false);
                convertView.setTag(new FavoriteViewHeaderHolder(convertView));
            } else if (getItemViewType(position) == VIEW_TYPE_CONTENT){
                convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_favorite_result, parent, false);
                holder = new FavoriteViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_favorite_result_drag, parent, false);
                convertView.setTag(new FavoriteDragViewHolder(convertView));
            }
        }

        if (getItemViewType(position) == VIEW_TYPE_SECTION) {
            FavoriteViewHeaderHolder sectionholder = (FavoriteViewHeaderHolder) convertView.getTag();
            // The position is stored on the icon so onClick can report which row was tapped. It is
            // reset on every bind because recycled views move between positions.
            sectionholder.imageview_modify_header.setTag(position);
            sectionholder.imageview_modify_header.setOnClickListener(this);

            FavoriteResult item = getItem(position);
            if (item != null) {
                sectionholder.header.setText(item.routeNum);
            }

        } else if (getItemViewType(position) == VIEW_TYPE_CONTENT){
            FavoriteViewHolder contentholder = (FavoriteViewHolder) convertView.getTag();
            contentholder.imageview_more_info.setTag(position);
            contentholder.imageview_more_info.setOnClickListener(this);

            // Recycled content rows keep the previous row's text. Clearing the text first means a
            // field that a branch below does not set shows as empty. For example, arrive_info is
            // set only for route-station items.
            contentholder.main_name.setText("");
            contentholder.main_description.setText("");
            contentholder.arrive_info.setText("");

            FavoriteResult item = getItem(position);
            if (item != null) {
                if (item.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE) {
                    contentholder.main_name.setText(item.routeNum);

                    StringBuilder builder = new StringBuilder();

                    // For routeNum "10" and description "home", the row shows "10" with the
                    // description " [home]". With no description the cleared empty text stays.
                    if (item.description != null && item.description.length() != 0) {
                        builder.append(" ").append("[").append(item.description).append("]");
                        contentholder.main_description.setText(builder.toString());
                    }

                    try {
                        // The route colour comes from RouteTypeUtil. Any exception is only
                        // printed, which leaves whatever colour the recycled view last had.
                        contentholder.main_name.setTextColor(RouteTypeUtil.getRouteTypeColor(mActivity, item));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                } else if (item.favoriteType == BusConstants.FavoriteType.FAVORITE_STATION) {
                    contentholder.main_name.setText(item.stationName);

                    StringBuilder builder = new StringBuilder();
                    // Station number and description are joined, so "05012" with "home" gives
                    // "05012 [home]". An empty station number gives " [home]", and neither gives
                    // an empty string.
                    if (item.stationNum != null && item.stationNum.length() != 0) {
                        builder.append(item.stationNum);
                    }

                    if (item.description != null && item.description.length() != 0) {
                        builder.append(" [");
                        builder.append(item.description);
                        builder.append("]");
                    }
                    contentholder.main_description.setText(builder.toString());

                    try {
                        contentholder.main_name.setTextColor(mActivity.getResources().getColor(R.color.black));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                } else if (item.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_STATION) {
                    contentholder.main_name.setText(item.routeNum);
                    StringBuilder builder = new StringBuilder();

                    if (item.stationName != null && item.stationName.length() != 0) {
                        builder.append(item.stationName);
                    }

                    if (item.description != null && item.description.length() != 0) {
                        builder.append(" [");
                        builder.append(item.description);
                        builder.append("]");
                    }
                    contentholder.main_description.setText(builder.toString());
                    // Only route-station rows show arrival info; its text and colour come from the
                    // item.
                    contentholder.arrive_info.setText(item.getArriveInfo(mActivity));
                    contentholder.arrive_info.setTextColor(item.arriveColor);

                    try {
                        contentholder.main_name.setTextColor(RouteTypeUtil.getRouteTypeColor(mActivity, item));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            // Drag rows are built the same way as content rows, but with no arrival info, no
            // more-info icon and no clearing step first.
            FavoriteDragViewHolder dragHolder = (FavoriteDragViewHolder) convertView.getTag();
            FavoriteResult item = getItem(position);
            if (item != null) {
                if (item.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE) {
                    dragHolder.main_name.setText(item.routeNum);
                    StringBuilder builder = new StringBuilder();
                    if (item.description != null && item.description.length() != 0) {
                        builder.append(" [");
                        builder.append(item.description);
                        builder.append("]");
                    }
                    dragHolder.main_description.setText(builder.toString());

                    try {
                        dragHolder.main_name.setTextColor(RouteTypeUtil.getRouteTypeColor(mActivity, item));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                } else if (item.favoriteType == BusConstants.FavoriteType.FAVORITE_STATION) {
                    dragHolder.main_name.setText(item.stationName);
                    StringBuilder builder = new StringBuilder();
                    if (item.stationNum != null && item.stationNum.length() != 0) {
                        builder.append(item.stationNum);
                    }

                    if (item.description != null && item.description.length() != 0) {
                        builder.append(" [");
                        builder.append(item.description);
                        builder.append("]");
                    }
                    dragHolder.main_description.setText(builder.toString());

                    try {
                        dragHolder.main_name.setTextColor(mActivity.getResources().getColor(R.color.black));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                } else if (item.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_STATION) {
                    dragHolder.main_name.setText(item.routeNum);
                    StringBuilder builder = new StringBuilder();
                    if (item.stationName != null && item.stationName.length() != 0) {
                        builder.append(item.stationName);
                    }

                    if (item.description != null && item.description.length() != 0) {
                        builder.append(" [");
                        builder.append(item.description);
                        builder.append("]");
                    }
                    dragHolder.main_description.setText(builder.toString());

                    try {
                        dragHolder.main_name.setTextColor(RouteTypeUtil.getRouteTypeColor(mActivity, item));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
		
		return convertView;
	}

    /**
     * Caches the header layout's title and modify icon so rebinding avoids findViewById.
     */
    private class FavoriteViewHeaderHolder {
        TextView header;
        ImageView imageview_modify_header;

        public FavoriteViewHeaderHolder(View rootView) {
            header = (TextView) rootView.findViewById(R.id.header);
            imageview_modify_header = (ImageView)rootView.findViewById(R.id.imageview_modify_header);
        }
    }

    /**
     * Caches the drag layout's views. drag_handle is looked up here but not used in this class.
     */
    private class FavoriteDragViewHolder {
        RelativeLayout relativeLayout_main;
        TextView main_name;
        TextView main_description;
        ImageView drag_handle;

        public FavoriteDragViewHolder(View rootView) {
            relativeLayout_main = (RelativeLayout) rootView.findViewById(R.id.relativelayout_main);
            main_name = (TextView) rootView.findViewById(R.id.main_name);
            main_description = (TextView) rootView.findViewById(R.id.main_description);
            drag_handle = (ImageView) rootView.findViewById(R.id.drag_handle);
        }
    }

	/**
	 * Caches the content layout's views. Only main_name, main_description, imageview_more_info and
	 * arrive_info are bound in getView.
	 */
	private class FavoriteViewHolder {
        RelativeLayout relativeLayout_main;
		LinearLayout linearlayout_include_main;
        TextView main_name;
        TextView main_description;
        ImageView imageview_more_info;
        TextView arrive_info;

		public FavoriteViewHolder(View rootView) {
            relativeLayout_main = (RelativeLayout) rootView.findViewById(R.id.relativelayout_main);
			linearlayout_include_main = (LinearLayout) rootView.findViewById(R.id.linearlayout_include_main);
            main_name = (TextView) rootView.findViewById(R.id.main_name);
            main_description = (TextView) rootView.findViewById(R.id.main_description);
            imageview_more_info = (ImageView) rootView.findViewById(R.id.imageview_more_info);
            arrive_info = (TextView) rootView.findViewById(R.id.arrive_info);
		}
	}

    /**
     * Replaces the list reference without notifying the ListView.
     */
    public void setItemList(ArrayList<FavoriteResult> itemList) {
        mFavoriteResultList = null;
        mFavoriteResultList = itemList;
    }

    /**
     * In drag mode every position, headers included, gets the drag type. Otherwise the three
     * header favorite types map to section rows and all remaining types to content rows. The list
     * must be non-null here, since it is read directly.
     */
    @Override    
    public int getItemViewType(int position) {
        if (mCurrentMode == MODE_DRAG) {
            return VIEW_TYPE_DRAG;
        }
        if (mFavoriteResultList.get(position).favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_HEADER ||
                mFavoriteResultList.get(position).favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_STATION_HEADER ||
                mFavoriteResultList.get(position).favoriteType == BusConstants.FavoriteType.FAVORITE_STATION_HEADER) {
            return VIEW_TYPE_SECTION; //section item view  
        } else {    
            return VIEW_TYPE_CONTENT;    
        }    
    } 
    
    @Override    
    public int getViewTypeCount() {    
        // Three view types exist (section, content, drag), so the recycler keeps three separate
        // pools.
        return 3;    
    }    
    
    @Override    
    public boolean isEnabled(int position) {    
        // Section rows cannot be clicked or selected. In drag mode no row has the section type, so
        // every row is enabled.
        return getItemViewType(position) != VIEW_TYPE_SECTION;    
    } 

    /**
     * Removes the first element equal to dragItem; an item not in the list leaves it unchanged.
     * Paired with insert when a drag ends.
     */
    public void remove(FavoriteResult dragItem) {
        if (mFavoriteResultList != null) {
            mFavoriteResultList.remove(dragItem);
        }
    }

    /**
     * ArrayList.add shifts later items right. It accepts a dropPosition from 0 to size and throws
     * IndexOutOfBoundsException outside that range.
     */
    public void insert(FavoriteResult dragItem, int dropPosition) {
        if (mFavoriteResultList != null) {
            mFavoriteResultList.add(dropPosition, dragItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the header modify icon and the content more-info icon use this listener, so the
        // host tells them apart by the view passed in. The Integer tag is the one set in getView.
        int position = ((Integer)v.getTag()).intValue();
        mHost.onClickMoreInfoButton(v, position);
    }

    /**
     * Implemented by the host that is passed to the constructor.
     */
    public interface OnMoreInfoClickListener {
        public void onClickMoreInfoButton(View v, int position);
    }

    public void setDragMode() {
        mCurrentMode = MODE_DRAG;
    }

    /**
     * Sets the list before switching the mode, so the next layout pass classifies the new list's
     * rows as drag rows.
     */
    public void setDragMode(ArrayList<FavoriteResult> itemList) {
        mFavoriteResultList = itemList;
        setDragMode();
    }

    public void setDefaultMode() {
        mCurrentMode = MODE_DEFAULT;
    }

    /**
     * Restores the list and default classification after a drag, so headers become section rows
     * again.
     */
    public void setDefaultMode(ArrayList<FavoriteResult> itemList) {
        mFavoriteResultList = itemList;
        setDefaultMode();
    }

}
