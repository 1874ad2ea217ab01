/*
 * Checks how WebStationInfo parses an arrival reply, using a local HTTP server that returns the
 * same fixed body for every path.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;

import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.web.WebStationInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WebStationInfoTest {

    /** Only the part before "|" counts, and an entry with an empty time (or an empty entry) is skipped. */
    @Test
    public void routeStationArriveInfoCutsAtBarAndSkipsEmptyTimes() throws Exception {
        // Entries are route@minutes@stops-left, separated by ^. The empty entry and 20@@5 are
        // dropped, and 30@1@1 after the bar is ignored, which leaves 3 minutes with 2 stops and 7
        // minutes with 3.
        byte[] reply = "10@3@2^^20@@5^40@7@3|30@1@1".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String host = System.getProperty("busanbus.host");
        try {
            // The property is global to the JVM, so the finally block restores it.
            System.setProperty("busanbus.host", "127.0.0.1:" + server.getAddress().getPort());
            RouteInfoResult row = new RouteInfoResult("174050201", "05707", "서면역");
            row.arriveInfoList = WebStationInfo.GetRouteStationArriveInfo("174050201", "3000010");
            assertEquals(" 3분[ 2전 ] , 7분[ 3전 ] ", row.getArriveInfo());
        } finally {
            if (host == null) {
                System.clearProperty("busanbus.host");
            } else {
                System.setProperty("busanbus.host", host);
            }
            server.stop(0);
        }
    }
}
