/*
 * Represents one stop along a route, with position, direction and node flags plus live arrivals,
 * and converts lists of stops to and from JSON with Gson. The transient fields hold view state and
 * live data, and Gson skips them. After a round trip through makeJSon and getListFromJSonObject,
 * isRoute, isNextRoute and isBeforeRoute come back false and arriveInfoList comes back null.
 * getArriveInfo formats the arrivals for display.
 */
package com.norratec.mobile.busanbus.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratec.mobile.busanbus.utils.BSTextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RouteInfoResult {

    /**
     * Order of the stop along the route; only the last constructor sets it, and the others leave
     * it at 0.
     */
    public int seq = 0;
    public String stationId = null;
    public String stationNum = null;
    public String stationName  = null;
    public String latitude  = null;
    public String longitude = null;

    // default : false
    public boolean isNode = false;
    public transient boolean isRoute = false;
    /**
     * The first two constructors leave it at NONE.
     */
    public ROUTE_INFO_RESULT_DIR dir =  ROUTE_INFO_RESULT_DIR.NONE;

    // default : false
    public transient boolean isNextRoute = false;
    public transient boolean isBeforeRoute = false;

    public String lineId = null;
    public String bStopId = null;

    /**
     * Null means no arrival data yet; getArriveInfo then returns an empty string rather than a
     * message.
     */
    public transient ArrayList<ArriveInfo> arriveInfoList = null;

    public enum ROUTE_INFO_RESULT_DIR {
        NONE,
        UP,
        DOWN,
        TURN
    }

    /**
     * Takes id, number and name in that order, while the other constructors take the name before
     * the number.
     */
    public RouteInfoResult(String stationId, String stationNum,
                           String stationName) {
        this.stationId = stationId;
        this.stationNum = stationNum;
        this.stationName = stationName;
    }

    public RouteInfoResult(String stationId, String stationName, String stationNum,
                           String latitude, String longitude) {
        this.stationId = stationId;
        this.stationName = stationName;
        this.stationNum = stationNum;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public RouteInfoResult(String stationId, String stationName, String stationNum,
                           String latitude, String longitude, boolean isRoute, ROUTE_INFO_RESULT_DIR dir, boolean isNode,
                           String lineId, String bStopId) {
        this.stationId = stationId;
        this.stationName = stationName;
        this.stationNum = stationNum;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isRoute = isRoute;
        this.dir = dir;
        this.isNode = isNode;
        this.lineId = lineId;
        this.bStopId = bStopId;
    }

    public RouteInfoResult(int seq, String stationId, String stationName, String stationNum,
                           String latitude, String longitude, boolean isRoute, ROUTE_INFO_RESULT_DIR dir,
                           boolean isNode, String lineId, String bStopId) {
        this.seq = seq;
        this.stationId = stationId;
        this.stationName = stationName;
        this.stationNum = stationNum;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isRoute = isRoute;
        this.dir = dir;
        this.isNode = isNode;
        this.lineId = lineId;
        this.bStopId = bStopId;
    }

    public static String makeJSon(ArrayList<RouteInfoResult> param){
        Gson gson = new Gson();
        String json = gson.toJson(param);
        return json;
    }

    public static ArrayList<RouteInfoResult> getListFromJSonObject(String json){
        Gson gson = new Gson();
        // The TypeToken subclass keeps the element type that erasure would drop, so Gson builds
        // RouteInfoResult objects rather than maps.
        Type collectionType = new TypeToken<ArrayList<RouteInfoResult>>(){}.getType();
        ArrayList<RouteInfoResult> result = gson.fromJson(json, collectionType);
        return result;
    }

    /**
     * Returns the name, or an empty string when BSTextUtil.isEmpty reports the name empty.
     */
    public String getStationName(){
        String result = "";
        if (!BSTextUtil.isEmpty(this.stationName)){
            result = this.stationName;
        }
        return result;
    }

    public String getStationNum(){
        String result = "";
        if (!BSTextUtil.isEmpty(this.stationNum)){
            result = this.stationNum;
        }
        return result;
    }

    /**
     * Joins arrivals with commas, so times 3 and 7 with counts 2 and 5 give " 3분[ 2전 ] , 7분[ 5전 ]
     * ". An empty list yields the no-bus message, and a null list yields an empty string.
     */
    public String getArriveInfo(){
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
                    sb.append("]");
                    sb.append(" ");
                    i++;
                }
            } else {
                sb.append("도착 예정 버스 없음");
            }
        } else {
            sb.append("");
        }
        return sb.toString();
    }

}
