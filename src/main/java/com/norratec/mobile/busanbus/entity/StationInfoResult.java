/*
 * Holds one route serving a station, with its direction, its latest arrival time and its stop
 * count, and converts lists to and from JSON with Gson. The arrival fields and the cached route
 * type are transient. Lists restored by getListFromJSonObject therefore carry only the route id,
 * number, direction and arriveColor. getArriveTime reads the arrival fields to pick a text and a
 * colour, and stores the colour in arriveColor.
 */
package com.norratec.mobile.busanbus.entity;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StationInfoResult {

    public String routeId = null;
    public String routeNum = null;
    public String routeDir = null;

    /**
     * Null means not loaded yet and an empty string means no bus is coming; getArriveTime tells
     * the two apart.
     */
    public transient String routeArriveTime = null;
    public transient String routeArriveCount = null;

    private transient Route.ROUTE_TYPE routeType = null;

    /**
     * Not transient, so the last computed colour is written to JSON along with the route.
     */
    public int arriveColor;

    public StationInfoResult() {
    }

    public StationInfoResult(String routeId, String routeNum,
                             String routeArriveTime, String routeArriveCount, String routeDir) {
        this.routeId = routeId;
        this.routeNum = routeNum;
        this.routeArriveTime = routeArriveTime;
        this.routeArriveCount = routeArriveCount;
        this.routeDir = routeDir;
    }


    public Route.ROUTE_TYPE getRouteType(){
        if (this.routeType == null){
            this.routeType = RouteTypeUtil.getRouteType(this.routeNum);
        }
        return this.routeType;
    }

    /**
     * Uses the same lazy cache as getRouteType, then returns a Korean label with the regular-bus
     * text as fallback.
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
     * For routeArriveTime "5" and routeArriveCount "3" this returns "약 5분 ( 3 전 )"; with a null
     * count the part in parentheses is left off.
     */
    public String getArriveTime(Activity activity){
        StringBuilder sb = new StringBuilder();

        try {

            if (this.routeArriveTime == null){
                sb.append("Loading . . .");
                // Colours are only updated when an activity is supplied, so a null activity leaves
                // arriveColor unchanged.
                if (activity != null) {
                    this.arriveColor = activity.getResources().getColor(R.color.NO_INFO);
                }
            }

            else if (this.routeArriveTime.equals("")){
                sb.append("도착예정 버스 없음");
                if (activity != null) {
                    this.arriveColor = activity.getResources().getColor(R.color.NOT_ARRIVE);
                }
            } else {

                if (activity != null) {
                    this.arriveColor = activity.getResources().getColor(R.color.ARRIVE);
                }

                if (this.routeArriveTime != null) {
                    sb.append("약");
                    sb.append(" ");
                    sb.append(this.routeArriveTime);
                    sb.append("분");
                    sb.append(" ");

                    if (this.routeArriveCount != null) {
                        sb.append("( ");
                        sb.append(this.routeArriveCount);
                        sb.append(" 전 )");
                    }
                }

            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return sb.toString();
    }


    public static String makeJSon(ArrayList<StationInfoResult> param){
        Gson gson = new Gson();
        String json = gson.toJson(param);
        return json;
    }

    public static ArrayList<StationInfoResult> getListFromJSonObject(String json){
        Gson gson = new Gson();
        // The TypeToken subclass keeps the list's element type, so Gson builds StationInfoResult
        // objects.
        Type collectionType = new TypeToken<ArrayList<StationInfoResult>>(){}.getType();
        ArrayList<StationInfoResult> result = gson.fromJson(json, collectionType);
        return result;
    }

}
