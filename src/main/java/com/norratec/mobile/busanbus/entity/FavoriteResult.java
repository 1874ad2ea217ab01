/*
 * Carries one saved favorite, which may be a route, a station or both, together with the arrival
 * list fetched for it. The four constructors fill different subsets of the public fields. Fields a
 * constructor does not set stay null, so callers must go by favoriteType. The route type is
 * derived lazily from routeNum and cached. getArriveInfo turns arriveInfoList into display text
 * and, as a side effect, stores the matching colour in arriveColor.
 */
package com.norratec.mobile.busanbus.entity;

import android.app.Activity;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

import java.util.ArrayList;

public class FavoriteResult {

    public String routeId;
    public String routeNum;

    public String lineId;
    public String stationId;
    public String bStopId;
    public String stationNum;
    public String stationName;
    public String longitude;
    public String latitude;

    public String description;

    public BusConstants.FavoriteType favoriteType;
    /**
     * Stays null until arrival data is set; getArriveInfo treats null as still collecting and an
     * empty list as no buses coming.
     */
    public ArrayList<ArriveInfo> arriveInfoList = null;

    /**
     * Cache for getRouteType and getRouteTypeByString, filled from routeNum on first use.
     */
    private Route.ROUTE_TYPE routeType = null;

    /**
     * Colour resource value set by getArriveInfo; it stays 0 until that method runs with a
     * non-null activity.
     */
    public int arriveColor;

    public FavoriteResult(String routeId, String routeNum, String stationId, String stationNum, String stationName,
                          String latitude, String longitude, String lineId, String bStopId,
                           String description, BusConstants.FavoriteType favoriteType) {
        this.routeId = routeId;
        this.routeNum = routeNum;
        this.stationId = stationId;
        this.stationNum = stationNum;
        this.stationName = stationName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.lineId = lineId;
        this.bStopId = bStopId;
        this.description = description;
        this.favoriteType = favoriteType;
    }

    /**
     * Minimal form for when only the favorite kind and route number are known; every id and
     * location field stays null.
     */
    public FavoriteResult(BusConstants.FavoriteType favoriteType, String routeNum) {
        this.routeNum = routeNum;
        this.favoriteType = favoriteType;
    }

    public FavoriteResult(String stationId, String stationNum,
                          String stationName, String latitude, String longitude,
                          String description, BusConstants.FavoriteType favoriteType) {
        this.stationId = stationId;
        this.stationNum = stationNum;
        this.stationName = stationName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.description = description;
        this.favoriteType = favoriteType;
    }

    public FavoriteResult(String routeId, String routeNum,
                          String description, BusConstants.FavoriteType favoriteType) {

        this.routeId = routeId;
        this.routeNum = routeNum;
        this.favoriteType = favoriteType;
        this.description = description;

    }


    /**
     * Computes the type once through RouteTypeUtil and then reuses it, so a later change to
     * routeNum is not reflected.
     */
    public Route.ROUTE_TYPE getRouteType(){
        if (this.routeType == null){
            this.routeType = RouteTypeUtil.getRouteType(this.routeNum);
        }
        return this.routeType;
    }

    /**
     * Maps the cached type to a Korean label; ROUTE_DEFAULT and any unlisted value fall through to
     * the regular-bus label set before the switch.
     */
    public String getRouteTypeByString(){
        if (this.routeType == null){
            this.routeType = RouteTypeUtil.getRouteType(this.routeNum);
        }

        String result = "일반";
        switch (this.routeType){
            case ROUTE_RAPID:
                result = "급행";
                break;
            case ROUTE_CHAIR:
                result = "좌석";
                break;
            case ROUTE_SIMYA:
                result = "심야";
                break;
            case ROUTE_MAUL:
                result = "마을";
                break;
            case ROUTE_DEFAULT:
            default:
                break;
        }
        return result;
    }

    /**
     * Builds one segment per arrival and puts a comma before every segment after the first. With
     * arriveTime 3 and 7 and arriveCount 2 and 5 the result is " 3분[ 2전 ] , 7분[ 5전 ] ".
     */
    public String getArriveInfo(Activity activity){
        StringBuilder sb = new StringBuilder();

        if (this.arriveInfoList != null){
            if (this.arriveInfoList.size() > 0){
                int i = 0;
                for (ArriveInfo item : this.arriveInfoList){
                    if (i != 0) {
                        sb.append(",");
                    }
                    sb.append(" ");
                    sb.append(item.arriveTime);
                    sb.append("분");
                    sb.append("[ ");
                    sb.append(item.arriveCount);
                    sb.append("전 ");
                    sb.append("] ");
                    i++;
                }
                // The colour is only updated when an activity is given; a null activity leaves the
                // previous arriveColor in place.
                if (activity != null) {
                    this.arriveColor = activity.getResources().getColor(R.color.ARRIVE);
                }
            } else {
                sb.append("도착 예정 버스 없음");
                if (activity != null) {
                    this.arriveColor = activity.getResources().getColor(R.color.NOT_ARRIVE);
                }
            }
        } else {
            sb.append("정보 수집중 [약 1~3분 소요]");
            if (activity != null) {
                this.arriveColor = activity.getResources().getColor(R.color.NOT_ARRIVE);
            }
        }

        return sb.toString();
    }

}
