/*
 * Holds one station search hit, with id, number, name and coordinates as strings. It provides
 * display-ready name and number text and converts result lists to and from JSON with Gson.
 */
package com.norratec.mobile.busanbus.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratec.mobile.busanbus.utils.BSTextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchStationResult {
    public String stationId;
    public String stationNum;
    public String stationName;
    public String latitude;
    public String longitude;


    public SearchStationResult(String stationId, String stationNum,
                               String stationName, String latitude, String longitude) {
        this.stationId = stationId;
        this.stationNum = stationNum;
        this.stationName = stationName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public SearchStationResult(String stationId, String stationNum,
                               String stationName) {
        this.stationId = stationId;
        this.stationNum = stationNum;
        this.stationName = stationName;
    }

    /**
     * Empty constructor for Gson; the fields stay null until they are filled from JSON.
     */
    public SearchStationResult(){
    }

    /**
     * Falls back to an empty string when BSTextUtil.isEmpty reports the name empty.
     */
    public String getStationName(){
        String result = "";
        if (!BSTextUtil.isEmpty(this.stationName)){
            result = this.stationName;
        }
        return result;
    }

    /**
     * Wraps the number in brackets for display, so "12345" becomes "[12345]"; an empty number
     * gives an empty string instead of "[]".
     */
    public String getStationNum(){
        StringBuilder sb = new StringBuilder();
        if (!BSTextUtil.isEmpty(this.stationNum)){
            sb.append("[");
            sb.append(this.stationNum);
            sb.append("]");
        }
        return sb.toString();
    }

    // Json String
    public static String makeJSon(ArrayList<SearchStationResult> param){
        Gson gson = new Gson();
        String json = gson.toJson(param);
        return json;
    }

    /**
     * The TypeToken subclass carries the element type past erasure, so Gson returns
     * SearchStationResult objects.
     */
    public static ArrayList<SearchStationResult> getListFromJSonObject(String json){
        Gson gson = new Gson();
        Type collectionType = new TypeToken<ArrayList<SearchStationResult>>(){}.getType();
        ArrayList<SearchStationResult> result = gson.fromJson(json, collectionType);
        return result;
    }
}
