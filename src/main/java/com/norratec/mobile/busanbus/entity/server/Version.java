/*
 * Converts a single version record (id, numeric code and display name) to and from JSON with Gson,
 * using the field names as the JSON keys.
 */
package com.norratec.mobile.busanbus.entity.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Version {
    public int id;
    public int version_code;
    public String version_name;

    public static String makeJSon(Version version) {
        return new Gson().toJson(version);
    }

    public static Version getFromJSonObject(String json_version) {

        return new Gson().fromJson(json_version, new TypeToken<Version>() {
        }.getType());
    }
}
