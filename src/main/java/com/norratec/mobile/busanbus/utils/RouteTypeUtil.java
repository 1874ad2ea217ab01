/*
 * Classifies a route name into a Route.ROUTE_TYPE by substring tests, then maps that type to a
 * Korean label or to a color resource. getRouteTypeByString builds on getRouteType. The four
 * getRouteTypeColor overloads share one type-to-color table and differ only in where the type
 * comes from, so a change to the table must be repeated in all four. makeRouteUrlName separately
 * rewrites a route name: it collapses lettered variants, turns the parenthesised suffixes into an
 * F suffix, and turns 강서구 routes into a 14xx form.
 */
package com.norratec.mobile.busanbus.utils;

import android.app.Activity;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;
import com.norratec.mobile.busanbus.entity.StationInfoResult;

public class RouteTypeUtil {

	public static String getRouteTypeByString(final String routeName) {
		// This label is used for ROUTE_DEFAULT and for any type the switch does not list.
		String typeString = "일반";
		final Route.ROUTE_TYPE routeType = getRouteType(routeName);

		switch (routeType) {
			case ROUTE_SIMYA:
				typeString = "심야";
				break;
			case ROUTE_CHAIR:
				typeString = "좌석";
				break;
			case ROUTE_MAUL:
				typeString = "마을";
				break;
			case ROUTE_RAPID:
				typeString = "급행";
				break;
		}
		return typeString;
	}

	/**
	 * 버스 노선정보를 가져와서 버스 타입을 판별한다
	 */
	public static Route.ROUTE_TYPE getRouteType(final String routeNum) {

		// The tests run in order and the first match wins, so moving a branch changes results.
		Route.ROUTE_TYPE routeType = Route.ROUTE_TYPE.ROUTE_DEFAULT;
		if (routeNum == null) {
			routeType = Route.ROUTE_TYPE.ROUTE_DEFAULT;
		} else if (routeNum.contains("(심야)")) {
			routeType = Route.ROUTE_TYPE.ROUTE_SIMYA;
		} else if (routeNum.contains("58-1")) {
			routeType = Route.ROUTE_TYPE.ROUTE_CHAIR;
		} else if (routeNum.contains("221")) {
			routeType = Route.ROUTE_TYPE.ROUTE_CHAIR;
		} else if (routeNum.contains("203")) {
			routeType = Route.ROUTE_TYPE.ROUTE_CHAIR;
		} else if (routeNum.contains("100") || routeNum.contains("200")) {
			if (routeNum.contains("1000")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("1001")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("1002")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("1003")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("1004")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("1005")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("1007")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("1008")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("1009")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			} else if (routeNum.contains("2000")) {
				routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
			}
		} else if (routeNum.contains("1010")) {
			routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
		} else if (routeNum.contains("1011")) {
			routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
		} else if (routeNum.contains("씨티투어")) {
			routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
		} else if (routeNum.contains("공항")) {
			routeType = Route.ROUTE_TYPE.ROUTE_RAPID;
		} else if (routeNum.contains("구")) {
			routeType = Route.ROUTE_TYPE.ROUTE_MAUL;
		} else {
			routeType = Route.ROUTE_TYPE.ROUTE_DEFAULT;
		}
		return routeType;
	}
	
	/**
	 * 버스 정보에서 버스 애니메이션 색상값을 가져온다.
	 * 
	 * @param info
	 * @return 애니메이션 색상
	 */
	public static int getRouteTypeColor(final Activity activity, final SearchRouteResult info) {
		// route_etc is kept only when the type matches none of the listed cases.
		int localColor = activity.getResources().getColor(R.color.route_etc);

		switch (info.getRouteType()) {
			case ROUTE_CHAIR:
				localColor = activity.getResources().getColor(R.color.route_jisun);
				break;
			case ROUTE_MAUL:
				localColor = activity.getResources().getColor(R.color.route_circle);
				break;
			case ROUTE_DEFAULT:
				localColor = activity.getResources().getColor(R.color.route_gansun);
				break;
			case ROUTE_RAPID:
				localColor = activity.getResources().getColor(R.color.route_rapid);
				break;
			// SIMYA shares the route_rapid color with RAPID.
			case ROUTE_SIMYA:
				localColor = activity.getResources().getColor(R.color.route_rapid);
				break;
		}
		return localColor;
	}

	/**
	 * 버스 정보에서 버스 애니메이션 색상값을 가져온다.
	 * 
	 * @param info
	 * @return 애니메이션 색상
	 */
	public static int getRouteTypeColor(final Activity activity, final StationInfoResult info) {
		// Uses the same table as the SearchRouteResult overload.
		int localColor = activity.getResources().getColor(R.color.route_etc);

		switch (info.getRouteType()) {
			case ROUTE_CHAIR:
				localColor = activity.getResources().getColor(R.color.route_jisun);
				break;
			case ROUTE_MAUL:
				localColor = activity.getResources().getColor(R.color.route_circle);
				break;
			case ROUTE_DEFAULT:
				localColor = activity.getResources().getColor(R.color.route_gansun);
				break;
			case ROUTE_RAPID:
				localColor = activity.getResources().getColor(R.color.route_rapid);
				break;
			case ROUTE_SIMYA:
				localColor = activity.getResources().getColor(R.color.route_rapid);
				break;
		}
		return localColor;
	}
	
	/**
	 * 버스 정보에서 버스 애니메이션 색상값을 가져온다.
	 * 
	 * @param info
	 * @return 애니메이션 색상
	 */
	public static int getRouteTypeColor(final Activity activity, final FavoriteResult info) {
		// Uses the same table as the SearchRouteResult overload.
		int localColor = activity.getResources().getColor(R.color.route_etc);

		switch (info.getRouteType()) {
			case ROUTE_CHAIR:
				localColor = activity.getResources().getColor(R.color.route_jisun);
				break;
			case ROUTE_MAUL:
				localColor = activity.getResources().getColor(R.color.route_circle);
				break;
			case ROUTE_DEFAULT:
				localColor = activity.getResources().getColor(R.color.route_gansun);
				break;
			case ROUTE_RAPID:
				localColor = activity.getResources().getColor(R.color.route_rapid);
				break;
			case ROUTE_SIMYA:
				localColor = activity.getResources().getColor(R.color.route_rapid);
				break;
		}
		return localColor;
	}

	/**
	 * 버스 타입에서 버스 애니메이션 색상값을 가져온다.
	 * 
	 * @param type
	 * @return 애니메이션 색상
	 */
	public static int getRouteTypeColor(final Activity activity, final Route.ROUTE_TYPE type) {
		int localColor = activity.getResources().getColor(R.color.route_etc);

		// A null type throws NullPointerException at the switch.
		switch (type) {
			case ROUTE_CHAIR:
				localColor = activity.getResources().getColor(R.color.route_jisun);
				break;
			case ROUTE_MAUL:
				localColor = activity.getResources().getColor(R.color.route_circle);
				break;
			case ROUTE_DEFAULT:
				localColor = activity.getResources().getColor(R.color.route_gansun);
				break;
			case ROUTE_RAPID:
				localColor = activity.getResources().getColor(R.color.route_rapid);
				break;
			case ROUTE_SIMYA:
				localColor = activity.getResources().getColor(R.color.route_rapid);
				break;
		}
		return localColor;
	}

	/**
	 * route must not be null. Only the exact strings below are collapsed, so a name like
	 * "88(A)(심야)" is left as it is.
	 */
	public static String makeRouteUrlName(String route) {
		// 88번 버스 (A) 또는 (B) 일경우 88로 자동 변경
		if (route.equals("88(A)") || route.equals("88(B)")) {
			route = "88";
		}

		// 88-1번 버스 (1A) 또는 (1B) 일경우 88-1로 자동 변경
		if (route.equals("88-1A") || route.equals("88-1B")) {
			route = "88-1";
		}

		// 심야/오전 표기를 F 접미사로 바꾼다. 이미 '-' 가 있으면 '-' 를 붙이지 않는다.
        String result;
		// For example, "1001(심야)" becomes "1001-F", while "58-1(심야)" becomes "58-1F".
		if (route.contains("-")) {
            result = route.replace("(심야)", "F");
			result = result.replace("(오전)", "F");
		} else {
            result = route.replace("(심야)", "-F");
			result = result.replace("(오전)", "-F");
		}

		// 강서구 노선은 14xx-A 형식으로 변환한다.
		if (result.contains("강서구")) {
            // For example, "강서구7" becomes "1407-A" and "강서구3-1" becomes "1403-1A". %02d only sets
            // a minimum width, so 123 gives "14123-A". Non-numeric parts throw
            // NumberFormatException, and a name with three or more parts is returned with only 강서구
            // removed.
            result = result.replace("강서구", "");
			String[] routes = result.split("-");
			if (routes != null) {
				if (routes.length == 1) {
                    result = String.format("14%02d-A", Integer.parseInt(routes[0]));
				} else if (routes.length == 2) {
					int front = Integer.parseInt(routes[0]);
					int back = Integer.parseInt(routes[1]);
                    result = String.format("14%02d-%dA", front, back);
				}
			}
		}

		return result;
	}
}
