// Local replacement of the Busan bus web services and the app's own info server, for runs and
// tests on this machine. It answers only the paths the app calls, on 127.0.0.1, computed from a
// plain-text data file (stubs/server/busan-data.txt) and the clock. The data file is read again on
// every request, so edits take effect at once.
//   java stubs/server/busstub/BusStubServer.java <port> <datafile>
package busstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BusStubServer {
    static final Charset EUC_KR = Charset.forName("EUC-KR");

    /** The clock the buses follow. Tests may replace it to move time on. */
    public static Clock clock = Clock.system(ZoneId.of("Asia/Seoul"));

    record Station(String id, String ars, String name, String lng, String lat) {}

    /** One record of a route's live list: a stop (station set) or an intersection node (station null). */
    record Stop(Station station, boolean turn) {}

    record Route(String id, String num, String type, String start, String end, String operator,
                 String first, String last, int rush, int normal, int holiday,
                 String lineId, String urlName, String btype, List<Stop> stops) {}

    static final class Data {
        final Map<String, Station> stations = new LinkedHashMap<>();
        final Map<String, Route> routes = new LinkedHashMap<>();
        String version = "{}";
        final List<String> notices = new ArrayList<>();
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                reply(ex, load(dataFile));
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits daemon status from the thread that starts it, so a test
        // JVM can exit without stopping the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("BusStubServer listening on 127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    static Data load(Path file) throws IOException {
        Data d = new Data();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "station" -> d.stations.put(f[1], new Station(f[1], f[2], f[3], f[4], f[5]));
                case "route" -> d.routes.put(f[1], new Route(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8],
                        Integer.parseInt(f[9]), Integer.parseInt(f[10]), Integer.parseInt(f[11]),
                        f[12], f[13], f[14], new ArrayList<>()));
                case "stop" -> d.routes.get(f[1]).stops().add(new Stop(d.stations.get(f[2]), "1".equals(f[3])));
                case "node" -> d.routes.get(f[1]).stops().add(new Stop(null, false));
                case "version" -> d.version = String.format("{\"id\":%s,\"version_code\":%s,\"version_name\":%s}",
                        f[1], f[2], json(f[3]));
                case "notice" -> d.notices.add(String.format("{\"id\":%s,\"request_type\":%s,\"t_v_code_under\":%s,"
                        + "\"t_v_code_over\":%s,\"title\":%s,\"content\":%s,\"is_show_everytime\":%s,"
                        + "\"is_background_click_dismiss\":%s}", f[1], json(f[2]), f[3], f[4], json(f[7]), json(f[8]), f[5], f[6]));
                default -> throw new IOException("unknown record: " + line);
            }
        }
        return d;
    }

    /** A JSON string; backslashes are kept as JSON escapes. */
    static String json(String s) {
        return "\"" + s.replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange ex, Data d) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), EUC_KR));
            }
        }
        String body = switch (path) {
            case "/busanBIMS/bus_map/frm_busStop.asp" -> stationSearch(d, q.getOrDefault("key", ""));
            case "/busanBIMS/bus_map/frm_busRoute.asp" -> routeSearch(d, q.getOrDefault("key", ""));
            case "/busanBIMS/Ajax/busLineList.asp" -> lineList(d.routes.get(q.get("optBusNum")));
            case "/busanBIMS/bus_map/BLineTypeList.asp" -> lineTypeList(d, q.get("btype"));
            case "/busanBIMS/Ajax/map_Arrival.asp" -> stationArrivals(d, q.get("optARSNO"));
            case "/BusanBusPro/GetBusanBusFaultInfo.php" -> faultRoutes(d);
            case "/bims_web/popup2/RealTimeBus.aspx" -> liveRoutePage(byUrlName(d, q.get("BNUM")));
            case "/bims_web/Ajax/RealBus.aspx" -> liveStops(byLineId(d, q.get("lid")));
            case "/bims_web/Ajax/Arrival_Infomation.aspx" -> lineArrivals(byLineId(d, q.get("lid")), q.get("bid"));
            case "/bims/Menu03/code04_02.aspx" -> routeStopsPage(byUrlName(d, q.get("bno")));
            case "/info/info" -> "[" + d.version + ",[" + String.join(",", d.notices) + "]]\n";
            default -> null;
        };
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        boolean eucKr = path.startsWith("/busanBIMS/") || path.startsWith("/BusanBusPro/");
        String type = path.endsWith(".php") || path.startsWith("/info/") ? "text/plain" : "text/html";
        byte[] bytes = body.getBytes(eucKr ? EUC_KR : StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=" + (eucKr ? "euc-kr" : "utf-8"));
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static Route byUrlName(Data d, String urlName) {
        return d.routes.values().stream().filter(r -> r.urlName().equals(urlName)).findFirst().orElse(null);
    }

    static Route byLineId(Data d, String lineId) {
        return d.routes.values().stream().filter(r -> r.lineId().equals(lineId)).findFirst().orElse(null);
    }

    static String stationSearch(Data d, String key) {
        StringBuilder sb = new StringBuilder("<html><head><title>정류소 검색</title></head>\n"
                + "<body oncontextmenu=\"return false\" onselectstart=\"return false\">\n<ul>\n");
        for (Station s : d.stations.values()) {
            if (s.name().contains(key)) {
                sb.append(String.format("<li><a href=\"#\" class=\"btmore\" name=\"%s\">%s</a> "
                        + "<input type=\"button\" class=\"btnIMG\" value=\"%s^%s^%s^%s\"></li>\n",
                        s.ars(), s.name(), s.id(), s.lng(), s.lat(), s.name()));
            }
        }
        return sb.append("</ul>\n</body></html>\n").toString();
    }

    static String routeSearch(Data d, String key) {
        StringBuilder sb = new StringBuilder("<html><head><title>노선 검색</title></head>\n"
                + "<body oncontextmenu=\"return false\" onselectstart=\"return false\">\n<table>\n");
        for (Route r : d.routes.values()) {
            if (r.num().contains(key)) {
                sb.append(String.format("<tr><td class=\"busno\">%s</td><td><img src=\"bus.gif\" alt=\"%s\"></td>"
                        + "<td><img src=\"map.gif\" width=\"17\" onclick=\"goRoute('%s','%s','%s')\"></td></tr>\n",
                        r.num(), r.type(), r.num(), r.type(), r.id()));
            }
        }
        return sb.append("</table>\n</body></html>\n").toString();
    }

    static String lineList(Route r) {
        StringBuilder sb = new StringBuilder("<buslinelist>\n");
        if (r != null) {
            sb.append(String.format("<busline value1=\"%s\" text1=\"%s\" text2=\"%s\" text3=\"%s\" text4=\"%s\" text6=\"%s\"></busline>\n",
                    r.id(), r.num(), r.type(), r.start(), r.end(), r.operator()));
            sb.append(String.format("<busline value1=\"%s\" text1=\"%s\" text2=\"%d\" text3=\"%d\" text4=\"%d\"></busline>\n",
                    r.first(), r.last(), r.rush(), r.normal(), r.holiday()));
            for (Stop s : r.stops()) {
                Station st = s.station();
                if (st != null) {
                    sb.append(String.format("<busline value1=\"%s\" text1=\"%s\" text2=\"%s\" text3=\"%s\" text4=\"%s\"></busline>\n",
                            st.id(), st.name(), st.lng(), st.lat(), st.ars()));
                }
            }
        }
        return sb.append("</buslinelist>\n").toString();
    }

    static String lineTypeList(Data d, String btype) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<linelist>\n");
        for (Route r : d.routes.values()) {
            if (r.btype().equals(btype)) sb.append(String.format("<lineno val1='%s' val2='%s'/>\n", r.urlName(), r.num()));
        }
        return sb.append("</linelist>\n").toString();
    }

    static String faultRoutes(Data d) {
        StringBuilder sb = new StringBuilder();
        for (Route r : d.routes.values()) sb.append(r.num()).append('\n');
        return sb.toString();
    }

    // The buses: one leaves the first stop every interval minutes and moves on one record every
    // step minutes. The step makes a trip at least one interval long, so a route always has a bus.

    static int interval(Route r) {
        LocalDateTime now = LocalDateTime.now(clock);
        int h = now.getHour();
        if (now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY) return r.holiday();
        return (h >= 7 && h < 9) || (h >= 17 && h < 19) ? r.rush() : r.normal();
    }

    static int step(Route r) {
        return Math.max(2, (interval(r) + r.stops().size() - 1) / r.stops().size());
    }

    static long minutes() {
        return clock.millis() / 60000;
    }

    /** Minutes until the next bus reaches record i. */
    static int waitAt(Route r, int i) {
        return (int) Math.floorMod(step(r) * i - minutes(), interval(r));
    }

    /** Stops (not nodes) that a bus arriving in m minutes still has to reach, counting record i. */
    static int stopsLeft(Route r, int i, int m) {
        int left = 0;
        for (int k = i - (m + step(r) - 1) / step(r) + 1; k <= i; k++) {
            if (k < 0 || r.stops().get(k).station() != null) left++;
        }
        return left;
    }

    /** The plate of the bus on record i, or null when none is there. */
    static String busAt(Route r, int i) {
        long since = minutes() - (long) step(r) * i;
        if (Math.floorMod(since, interval(r)) >= step(r)) return null;
        return "70자" + (1000 + Math.floorMod(Math.floorDiv(since, interval(r)), 9000));
    }

    static int indexOf(Route r, String stationId) {
        for (int i = 0; i < r.stops().size(); i++) {
            Station st = r.stops().get(i).station();
            if (st != null && st.id().equals(stationId)) return i;
        }
        return -1;
    }

    static boolean isDown(Route r, int i) {
        for (int k = 0; k < i; k++) if (r.stops().get(k).turn()) return true;
        return false;
    }

    static String liveStops(Route r) {
        if (r == null) return "";
        List<String> recs = new ArrayList<>();
        for (int i = 0; i < r.stops().size(); i++) {
            Station st = r.stops().get(i).station();
            String rec = st == null
                    ? String.join("^", "" + (i + 1), "0", "교차로", "0", r.lineId(), "0", "0")
                    : String.join("^", "" + (i + 1), st.ars(), st.name(), r.stops().get(i).turn() ? "1" : "0",
                            r.lineId(), st.id(), st.lng(), st.lat(), isDown(r, i) ? "1" : "0", "0");
            String bus = busAt(r, i);
            if (bus != null) rec += (st == null ? "^0^0^0^" : "^") + bus;
            recs.add(rec);
        }
        return String.join("|", recs);
    }

    static String lineArrivals(Route r, String stationId) {
        int i = r == null ? -1 : indexOf(r, stationId);
        if (i < 0) return "";
        int m = waitAt(r, i);
        int m2 = m + interval(r);
        return r.num() + "@" + m + "@" + stopsLeft(r, i, m) + "^" + r.num() + "@" + m2 + "@" + stopsLeft(r, i, m2) + "|";
    }

    static String stationArrivals(Data d, String ars) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<arrival>\n");
        for (Station st : d.stations.values()) {
            // The app asks with the station id under optARSNO (StationInfoFragment's mInitStationId).
            if (!st.id().equals(ars)) continue;
            for (Route r : d.routes.values()) {
                int i = indexOf(r, st.id());
                if (i < 0) continue;
                int m = waitAt(r, i);
                sb.append(String.format("<bus value0=\"%s\" value1=\"%s\" value2=\"%s\" value3=\"%s 방면\" value4=\"%d\" value5=\"%d\" value6=\"%s\"></bus>\n",
                        r.num(), r.lineId(), st.id(), isDown(r, i) ? r.start() : r.end(), stopsLeft(r, i, m), m, r.id()));
            }
        }
        return sb.append("</arrival>\n").toString();
    }

    static String liveRoutePage(Route r) {
        if (r == null) return "<html><body>노선 정보가 없습니다.</body></html>\n";
        StringBuilder sb = new StringBuilder(String.format("<html><head><meta charset=\"utf-8\"><title>%s 실시간 운행정보</title>"
                + "<script>function EVED(s) {}</script></head>\n<body onload=\"EVED('%s^%s^%s')\">\n<h3>%s (%s) %s - %s</h3>\n<ol>\n",
                r.num(), r.lineId(), r.num(), r.type(), r.num(), r.type(), r.start(), r.end()));
        for (int i = 0; i < r.stops().size(); i++) {
            Stop s = r.stops().get(i);
            String bus = busAt(r, i);
            sb.append("<li>").append(s.station() == null ? "교차로" : s.station().name()).append(s.turn() ? " (회차)" : "")
                    .append(bus == null ? "" : " [버스 " + bus + "]").append("</li>\n");
        }
        return sb.append("</ol>\n</body></html>\n").toString();
    }

    static String routeStopsPage(Route r) {
        if (r == null) return "<html><body>노선 정보가 없습니다.</body></html>\n";
        StringBuilder sb = new StringBuilder(String.format("<html><head><meta charset=\"utf-8\"><title>%s 노선 정류소</title></head>\n"
                + "<body>\n<h3>%s (%s) %s - %s, %s, 첫차 %s 막차 %s</h3>\n<table>\n",
                r.num(), r.num(), r.type(), r.start(), r.end(), r.operator(), r.first(), r.last()));
        for (Stop s : r.stops()) {
            if (s.station() != null) {
                sb.append(String.format("<tr><td>%s</td><td>%s</td><td>%s</td></tr>\n",
                        s.station().ars(), s.station().name(), s.turn() ? "회차" : ""));
            }
        }
        return sb.append("</table>\n</body></html>\n").toString();
    }
}
