/*
 * Feeds a PinnedSectionListView with one header row at position 0, followed by one row per
 * SearchStationResult, so every list index is shifted by one. The header's text depends on
 * mCurrentState (STATE_RECENT or STATE_SEARCH), which the caller sets together with the item list.
 * Neither setter refreshes the view. There are two view types, so the ListView recycles header and
 * content rows separately. The header is reported as pinned and disabled, so it sticks to the top
 * and cannot be clicked.
 */
package com.norratec.mobile.busanbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.entity.SearchStationResult;

import java.util.ArrayList;

public class StationSearchResultListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

   private Activity mActivity;

   public StationSearchResultListAdapter(Activity activity) {
      this.mActivity = activity;
   }

   public final static int STATE_RECENT = 0;
   public final static int STATE_SEARCH = 1;
   private final int VIEW_TYPE_SECTION = 0;
   private final int VIEW_TYPE_CONTENT = 1;
   /**
    * Public and read each time the header is drawn; any value other than STATE_RECENT shows the
    * search-results text.
    */
   public int mCurrentState = STATE_RECENT;

   private ArrayList<SearchStationResult> mSearchStationResultList = null;

   @Override
   public int getCount() {
      // Always one more than the list for the header: 3 results give 4 rows, with the header at 0
      // and the results at 1 to 3. A null list still yields the header alone.
      return mSearchStationResultList == null ? 1 : mSearchStationResultList.size() + 1;
   }

   @Override
   public Object getItem(int position) {
      // Undoes the header offset, so position 2 maps to list index 1; the header position has no
      // item.
      return (position == 0) ? null : ((mSearchStationResultList == null) ? null : mSearchStationResultList.get(position - 1));
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemViewType(int position) {
      // Only position 0 is a section, so there is exactly one header.
      return (position == 0) ? VIEW_TYPE_SECTION : VIEW_TYPE_CONTENT;
   }

   @Override
   public int getViewTypeCount() {
      // Must equal the number of distinct values getItemViewType returns (0 and 1), so the
      // ListView keeps a separate recycle pool for each type.
      return 2;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      StationResultHeaderItemViewHolder headerItemViewHolder = null;
      StationResultItemViewHolder itemViewHolder = null;

      if (convertView == null) {

         if (getItemViewType(position) == VIEW_TYPE_SECTION) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_station_search_result_header, parent, false);
            headerItemViewHolder = new StationResultHeaderItemViewHolder(convertView);
            convertView.setTag(headerItemViewHolder);
         } else {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_station_search_result, parent, false);
            itemViewHolder = new StationResultItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
         }
      } else {
         // Because the pools are separate, a recycled view always matches this position's type, so
         // the tag cast picks the right holder class.
         if (getItemViewType(position) == VIEW_TYPE_SECTION) {
            headerItemViewHolder = (StationResultHeaderItemViewHolder) convertView.getTag();
         } else {
            itemViewHolder = (StationResultItemViewHolder) convertView.getTag();
         }
      }

      // The header text follows the state at draw time, so a state change shows only after a
      // redraw.
      if (getItemViewType(position) == VIEW_TYPE_SECTION) {

         if (mCurrentState == STATE_RECENT) {
            headerItemViewHolder.header.setText("최근 검색");
         } else {
            headerItemViewHolder.header.setText("검색 결과");
         }

      } else {

         // Position minus one maps back into the result list; null entries are left unbound.
         if (mSearchStationResultList.get(position - 1) != null) {
            SearchStationResult data = mSearchStationResultList.get(position - 1);

            itemViewHolder.station_name.setText(data.stationName);
            itemViewHolder.station_no.setText(data.getStationNum());

            return convertView;
         }
      }

      return convertView;
   }

   @Override
   public boolean isItemViewTypePinned(int viewType) {
      // The library calls this to learn which view types stay pinned at the top while scrolling.
      return viewType == VIEW_TYPE_SECTION;
   }

   @Override
   public boolean isEnabled(int position) {
      // Returns false for the header, so taps on it are not delivered as item clicks.
      return (getItemViewType(position) != VIEW_TYPE_SECTION);
   }

   public void setItemList(ArrayList<SearchStationResult> itemList) {
      this.mSearchStationResultList = itemList;
   }

   /**
    * The value is stored unchecked; the header picks it up on its next redraw.
    */
   public void setCurrentState(int state) {
      this.mCurrentState = state;
   }

   public int getCurrentState() {
      return this.mCurrentState;
   }

   private static class StationResultItemViewHolder {

      TextView station_name;
      TextView station_no;

      public StationResultItemViewHolder(View v) {
         station_name = (TextView) v.findViewById(R.id.station_name);
         station_no = (TextView) v.findViewById(R.id.station_no);
      }
   }

   private static class StationResultHeaderItemViewHolder {

      TextView header;

      public StationResultHeaderItemViewHolder(View v) {
         header = (TextView) v.findViewById(R.id.header);
      }
   }
}
