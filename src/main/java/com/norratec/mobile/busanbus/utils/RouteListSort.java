/*
 * Sorts a StationInfoResult list in place by routeNum using String.compareTo. The order is
 * textual, not numeric, so "100" sorts before "2".
 */
package com.norratec.mobile.busanbus.utils;

import com.norratec.mobile.busanbus.entity.StationInfoResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RouteListSort
{
	public static void buslistsort(ArrayList<StationInfoResult> list)
	{
		Collections.sort(list, new NameAscCompare());
	}
	static class NameAscCompare implements Comparator<StationInfoResult>
	{
		public int compare(StationInfoResult left, StationInfoResult right) 
		{
			return left.routeNum.compareTo(right.routeNum);
		}
	}
}
