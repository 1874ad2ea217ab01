/*
 * Builds the version record and the notice list from two separate JSON strings by passing each one
 * to the matching parser in Version or Notification.
 */
package com.norratec.mobile.busanbus.entity.server;

import java.util.List;

public class ServerInfo {
    public Version version;
    public List<Notification> notificationList;

    public ServerInfo(String json_version, String json_notifications) {
        version = Version.getFromJSonObject(json_version);
        notificationList = Notification.getListFromJSonObject(json_notifications);
    }
}
