/*
 * Holds one bus arrival as three strings; same-package result classes read its package-private
 * fields directly.
 */
package com.norratec.mobile.busanbus.entity;

public class ArriveInfo {
    String arriveRouteDetail;
    String arriveTime;
    String arriveCount;

    public ArriveInfo(String arriveRouteDetail, String arriveTime, String arriveCount) {
        this.arriveRouteDetail = arriveRouteDetail;
        this.arriveTime = arriveTime;
        this.arriveCount = arriveCount;
    }
}
