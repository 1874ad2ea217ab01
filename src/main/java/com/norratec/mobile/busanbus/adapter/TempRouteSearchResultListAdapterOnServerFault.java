/*
 * Shows a plain list of route-number strings and derives each row's description and name color
 * from the number alone through RouteTypeUtil. All rows share one layout and are reused through a
 * view holder kept in the row tag. setItemList swaps the list reference without refreshing the
 * view, and a null list yields zero rows.
 */
package com.norratec.mobile.busanbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.utils.BSTextUtil;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

import java.util.ArrayList;

public class TempRouteSearchResultListAdapterOnServerFault extends BaseAdapter {

   private Activity mActivity;

   public TempRouteSearchResultListAdapterOnServerFault(Activity activity) {
      this.mActivity = activity;
   }

   // List which has items for displaying
   private ArrayList<String> mRouteResultList = null;

   @Override
   public int getCount() {
      // A null list reports zero rows, so getView is never asked for a position before setItemList
      // is called.
      return (mRouteResultList != null) ? mRouteResultList.size() : 0;
   }

   @Override
   public Object getItem(int position) {
      return (mRouteResultList == null) ? null : mRouteResultList.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getViewTypeCount() {
      return 1;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      RouteResultItemViewHolder holder;

      // A new row is inflated only when there is none to recycle; otherwise the holder comes back
      // from the tag.
      if (convertView == null) {
         convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_route_search_result, parent, false);

         holder = new RouteResultItemViewHolder(convertView);

         convertView.setTag(holder);
      } else {
         holder = (RouteResultItemViewHolder) convertView.getTag();
      }

      // Null entries are skipped, and the row is returned without new text or color.
      if (mRouteResultList.get(position) != null) {
         String tempRouteNum = mRouteResultList.get(position);
         holder.route_name.setText(tempRouteNum);

         // Both the type label and the ROUTE_TYPE value come from the route number string alone.
         String routeTypeValue = RouteTypeUtil.getRouteTypeByString(tempRouteNum);
         Route.ROUTE_TYPE routeType = RouteTypeUtil.getRouteType(tempRouteNum);

         // The description is set explicitly to an empty string when no label exists, so a
         // recycled row does not keep the previous route's description.
         if (!BSTextUtil.isEmpty(routeTypeValue)) {
            holder.route_description.setText(routeTypeValue);
         } else {
            holder.route_description.setText("");
         }

         // Apply text color by route type
         try {
            holder.route_name.setTextColor(RouteTypeUtil.getRouteTypeColor(
                  mActivity, routeType));
         } catch (Exception e) {
            e.printStackTrace();
         }

         return convertView;
      }

      return convertView;
   }

   /**
    * Stores the reference as given and does not call notifyDataSetChanged; the caller must refresh
    * the list.
    */
   public void setItemList(ArrayList<String> itemList) {
      this.mRouteResultList = itemList;
   }

   /**
    * Caches the two text views so findViewById runs once per inflated row.
    */
   private static class RouteResultItemViewHolder {

      TextView route_name;
      TextView route_description;

      public RouteResultItemViewHolder(View v) {
         route_name = (TextView) v.findViewById(R.id.route_name);
         route_description = (TextView) v.findViewById(R.id.route_description);
      }
   }
}
