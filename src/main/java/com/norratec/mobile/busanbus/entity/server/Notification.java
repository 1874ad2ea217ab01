/*
 * Holds one server notice as Gson parses it from JSON, with the public field names serving as the
 * JSON keys. It also converts whole lists of notices to and from JSON text. getRequestType turns
 * the raw request_type string into an enum value and caches the result on the object.
 */
package com.norratec.mobile.busanbus.entity.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Notification {

    public enum REQUEST_TYPE {
        NONE, SIMPLE_NOTI, IMPORTANT_NOTI, REVIEW_NOTI, UPDATE_NOTI
    }

    public int id;
    public String request_type;
    public int t_v_code_under;
    public int t_v_code_over;
    public String title;
    public String content;
    public boolean is_show_everytime;
    public boolean is_background_click_dismiss;

    /**
     * Cache for getRequestType. It stays null until the first call, and later calls reuse it.
     */
    private REQUEST_TYPE request_type_enum;

    /**
     * Lazily maps request_type to an enum constant by exact, case-sensitive comparison with each
     * constant's name. For example, "REVIEW_NOTI" gives REVIEW_NOTI, while "review_noti" or any
     * unknown text gives NONE.
     */
    public REQUEST_TYPE getRequestType() {
        if (request_type_enum == null) {
            if (request_type.equals(REQUEST_TYPE.SIMPLE_NOTI.name())) {
                request_type_enum = REQUEST_TYPE.SIMPLE_NOTI;
            } else if (request_type.equals(REQUEST_TYPE.IMPORTANT_NOTI.name())) {
                request_type_enum = REQUEST_TYPE.IMPORTANT_NOTI;
            } else if (request_type.equals(REQUEST_TYPE.REVIEW_NOTI.name())) {
                request_type_enum = REQUEST_TYPE.REVIEW_NOTI;
            } else if (request_type.equals(REQUEST_TYPE.UPDATE_NOTI.name())) {
                request_type_enum = REQUEST_TYPE.UPDATE_NOTI;
            } else {
                request_type_enum = REQUEST_TYPE.NONE;
            }
        }

        return request_type_enum;
    }

    public static String makeJSon(ArrayList<Notification> list) {
        return new Gson().toJson(list);
    }

    public static ArrayList<Notification> getListFromJSonObject(String json_notifications) {

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // Notification objects rather than generic maps.
        return new Gson().fromJson(json_notifications, new TypeToken<ArrayList<Notification>>() {
        }.getType());
    }

}
