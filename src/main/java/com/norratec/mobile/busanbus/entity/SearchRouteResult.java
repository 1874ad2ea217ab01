/*
 * Holds one route search hit, its id and number, derives its type from the number on demand, and
 * converts result lists to and from JSON with Gson.
 */
package com.norratec.mobile.busanbus.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchRouteResult {
    public String routeId;
    public String routeNum;

    /**
     * Transient, so Gson neither writes nor reads it; after deserialization it is recomputed from
     * routeNum.
     */
    private transient Route.ROUTE_TYPE routeType = null;

    /**
     * No-argument constructor that Gson can use when rebuilding objects from JSON.
     */
    public SearchRouteResult(){
    }

    public SearchRouteResult(String routeId, String routeNum) {
        this.routeId = routeId;
        this.routeNum = routeNum;
    }

    public Route.ROUTE_TYPE getRouteType(){
        if (this.routeType == null){
            this.routeType = RouteTypeUtil.getRouteType(this.routeNum);
        }
        return this.routeType;
    }

    /**
     * The switch has no default branch, but the label starts as the regular-bus text, so
     * ROUTE_DEFAULT still yields that text.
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
        }
        return result;
    }

    // Json String
    public static String makeJSon(ArrayList<SearchRouteResult> param){
        Gson gson = new Gson();
        String json = gson.toJson(param);
        return json;
    }

    public static ArrayList<SearchRouteResult> getListFromJSonObject(String json){
        Gson gson = new Gson();
        // The anonymous TypeToken subclass preserves the generic list type, so each element is
        // built as a SearchRouteResult.
        Type collectionType = new TypeToken<ArrayList<SearchRouteResult>>(){}.getType();
        ArrayList<SearchRouteResult> result = gson.fromJson(json, collectionType);
        return result;
    }

}
