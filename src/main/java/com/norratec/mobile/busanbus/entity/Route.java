/*
 * Holds one bus route's searched details and dispatch intervals as strings, and classifies the
 * route from its number through RouteTypeUtil. ROUTE_TYPE, declared here, is shared by the other
 * result classes.
 */
package com.norratec.mobile.busanbus.entity;

import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

public class Route {

    // 노선 검색 엔티티
    public String routeId = null;
    public String routeNum = null;
    public String type = null;
    public String startLocation = null;
    public String endLocation = null;
    public String officeName = null;
    public String startTime = null;
    public String endTime = null;

    // 배차 정보
    public String intervalRushHour = null;  //  출근
    public String intervalNormal = null;    //  평일
    public String intervalHoliday = null;

    /// ROUTE TYPE
    private transient ROUTE_TYPE routeType = null;


    public ROUTE_TYPE getRouteType(){
        if (this.routeType == null){
            this.routeType = RouteTypeUtil.getRouteType(this.routeNum);
        }
        return this.routeType;
    }

    /**
     * Fills the cache lazily like getRouteType, then maps it to a Korean label, falling back to
     * the regular-bus label.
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

    public enum ROUTE_TYPE {
        ROUTE_DEFAULT,
        ROUTE_RAPID,
        ROUTE_CHAIR,
        ROUTE_SIMYA,
        ROUTE_MAUL
    }
}
