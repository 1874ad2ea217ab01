/*
 * Tests WebRouteAPI's string parsing directly, and its route info wrapper against BusStubServer,
 * whose records follow the same caret-and-bar layout as the hand-written inputs. describe()
 * flattens each row into one line so that a single assertEquals covers the whole list.
 */
package com.norratec.mobile.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.web.WebRouteAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.nio.file.Paths;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;

import busstub.BusStubServer;

/** The parsing and merging rules that the route info screen rests on. */
public class WebRouteAPITest {

    private static String describe(List<RouteInfoResult> items) {
        StringBuilder sb = new StringBuilder();
        for (RouteInfoResult r : items) {
            sb.append(r.seq).append(r.stationName).append(' ').append(r.dir)
                    .append(r.isNode ? " node" : "").append(r.isRoute ? " bus" : "").append(r.isBeforeRoute ? " before" : "")
                    .append(' ').append(r.lineId).append('/').append(r.bStopId).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void parseRouteInfoResult3ReadsRecordKindsTurnAndSeqOrder() {
        // Fields split on ^ and records on |. As in the stub's RealBus.aspx output, a stop has 10
        // fields and a node 7, and either one reaches 11 when a bus plate is added.
        String html = "3^05712^서면시장^1^L^B3^x^y^0^0"          // 10 fields, turn point
                + "|1^05707^서면역^0^L^B1^x^y^0^0"              // 10 fields, stop
                + "|5^05801^공원^0^L^B5^x^y^1^0^70자1234"       // 11 fields, stop with a bus
                + "|2^0^교차로^0^L^0^0"                         // 7 fields, node
                + "|4^0^교차로^0^L^0^0^0^0^0^70자1"             // 11 fields named 교차로: node with a bus
                + "|6^bad^record";                             // other counts are dropped
        // Rows come back sorted by the first field, and direction follows position: UP before the
        // record whose turn flag is 1, TURN on it, and DOWN after it, even for record 4, whose
        // ninth field is 0.
        assertEquals("1서면역 UP L/B1\n2교차로 UP node L/0\n3서면시장 TURN L/B3\n"
                        + "4교차로 DOWN node bus L/0\n5공원 DOWN bus L/B5\n",
                describe(WebRouteAPI.parseRouteInfoResult3(html)));
    }

    @Test
    public void parseRouteRealtimeIdNeedsBothMarkers() {
        // The id is the text between EVED(' and the next caret; a caret earlier in the page does
        // not count.
        assertEquals("3000010", WebRouteAPI.parseRouteRealtimeID("<b>^</b><body onload=\"EVED('3000010^10^일반')\">"));
        assertNull(WebRouteAPI.parseRouteRealtimeID("<body onload=\"load('3000010^10')\">"));
        assertNull(WebRouteAPI.parseRouteRealtimeID("<body onload=\"EVED('3000010')\">"));
    }

    @Test
    public void getRouteInfoWrapperSkipsNodesAndMarksTheStopAfterABusOnANode() throws Exception {
        String host = System.getProperty("busanbus.host");
        Clock clock = BusStubServer.clock;
        HttpServer server = BusStubServer.start(0, Paths.get("stubs/server/busan-data.txt"));
        try {
            // Port 0 lets the system pick a free port, and busanbus.host then points the requests
            // at it.
            System.setProperty("busanbus.host", "127.0.0.1:" + server.getAddress().getPort());
            // A Wednesday 10:03 in Busan: route 10's only bus is on its node, between 부산역 and 서면시장.
            BusStubServer.clock = Clock.fixed(Instant.parse("2024-01-03T01:03:00Z"), ZoneId.of("Asia/Seoul"));
            // At 10:03 on a weekday, the stub's interval() uses the route's normal headway. Nodes
            // are dropped, every row has seq 0, and 서면시장, the stop after the node that holds the
            // bus, is marked before.
            assertEquals("0부산역 UP 3000010/163030101\n0서면시장 UP before 3000010/174050202\n"
                            + "0부산시민공원 TURN 3000010/174060301\n0서면역 DOWN 3000010/174050201\n",
                    describe(WebRouteAPI.getRouteInfoWrapper("5200010000")));
        } finally {
            server.stop(0);
            BusStubServer.clock = clock;
            if (host == null) System.clearProperty("busanbus.host");
            else System.setProperty("busanbus.host", host);
        }
    }
}
