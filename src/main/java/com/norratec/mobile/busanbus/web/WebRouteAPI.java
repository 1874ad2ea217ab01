/*
 * Builds a bus route's ordered stop list by scraping two web sources and merging them.
 * getRouteInfoWrapper calls getRouteInfo1 first, which parses the route page and fills the given
 * Route, including routeNum. It then calls getRouteInfo2, which takes that number, possibly
 * renamed through getRouteMapTable, finds the realtime line ID and fetches and parses the realtime
 * stop list. The realtime line ID, stop ID, direction and route flags are then copied onto the
 * first list by position, and getFavoriteRouteInfoWrapper picks one stop out of the merged result.
 * The class keeps no state between calls, and each fetching method creates its own HttpClient.
 */
package com.norratec.mobile.busanbus.web;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.entity.Route;
import com.norratec.mobile.busanbus.entity.RouteInfoResult;
import com.norratec.mobile.busanbus.entity.RouteInfoResult.ROUTE_INFO_RESULT_DIR;
import com.norratec.mobile.busanbus.utils.RouteTypeUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class WebRouteAPI {

	/**
	 * Trims both IDs before comparing, skips null items, and keeps scanning after a hit, so the
	 * last matching stop wins; null comes back when nothing matches or busStopId is null.
	 */
	public static RouteInfoResult getFavoriteRouteInfoWrapper(String routeId, String busStopId) throws ClientProtocolException, URISyntaxException, IOException {
		RouteInfoResult info = null;
		ArrayList<RouteInfoResult> list = getRouteInfoWrapper(routeId);

		for (RouteInfoResult item : list) {
			if (item == null || item.stationId == null || busStopId == null)
				continue;
			if (item.stationId.trim().equals(busStopId.trim())) {
				info = item;
			}
		}
		return info;
	}
	/**
	 * The fresh Route only receives the header fields parsed by getRouteInfo1 and is then dropped,
	 * so callers that need those fields must use the two-argument overload.
	 */
	public static ArrayList<RouteInfoResult> getRouteInfoWrapper(String routeId)
			throws URISyntaxException, ClientProtocolException, IOException {
		Route route = new Route();
		return getRouteInfoWrapper(routeId, route);
	}

	public static ArrayList<RouteInfoResult> getRouteInfoWrapper(String routeId, Route bus)
			throws URISyntaxException, ClientProtocolException, IOException {
		// This call must come first, because parseRouteInfoResult1 writes bus.routeNum, which the
		// next call reads.
		ArrayList<RouteInfoResult> result1 = getRouteInfo1(routeId, bus);
		ArrayList<RouteInfoResult> result3 = getRouteInfo2(bus.routeNum);

		// Set by a node entry flagged isRoute and consumed by the next real stop, which then gets
		// isBeforeRoute true.
		boolean isBeforeRoute = false;
		Iterator<RouteInfoResult> it3 = result3.iterator();
		Iterator<RouteInfoResult> it1 = result1.iterator();
		
		// Pairing is positional: the n-th non-node realtime entry is matched with the n-th stop of
		// result1, and the loop ends when either list runs out, so unmatched stops keep only the
		// values parsed from the first page.
		while (it3.hasNext() && it1.hasNext()) {
			RouteInfoResult result3Item = it3.next();
			if (result3Item != null) {
				// Node entries have no counterpart in result1, so it1 is not advanced for them and
				// the two lists stay aligned.
				if (result3Item.isNode) {
					if (result3Item.isRoute)
						isBeforeRoute = true;
					continue;
				}

				RouteInfoResult result1Item = it1.next();
				if (result1Item != null) {
					result1Item.lineId = result3Item.lineId;
					result1Item.bStopId = result3Item.bStopId;
					result1Item.dir = result3Item.dir;
					result1Item.isRoute = result3Item.isRoute;
					result1Item.isBeforeRoute = isBeforeRoute;
					// Cleared so that the flag marks only the single stop right after the node.
					isBeforeRoute = false;
				}
			}
		}		

		return result1;
	}

	//
	// Get bus Info
	//
	public static ArrayList<RouteInfoResult> getRouteInfo1(String routeId, Route bus)
			throws URISyntaxException, ClientProtocolException, IOException {
		// EntityUtils.toString without a charset uses the charset declared by the response, or
		// ISO-8859-1 when there is none.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();

		try {
			httpGet.setURI(new URI("http://" + BusConstants.host("bus.busan.go.kr") + "/busanBIMS/Ajax/busLineList.asp?optBusNum=" + routeId));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity responseEntity = response.getEntity();
		String html = EntityUtils.toString(responseEntity);

		// Besides returning the stops, this call fills the header fields of bus.
		return parseRouteInfoResult1(html, bus);
	}

	//
	// Look up the realtime line ID of the route, then fetch its realtime stop list
	//
	public static ArrayList<RouteInfoResult> getRouteInfo2(String routeNum)
			throws URISyntaxException, ClientProtocolException, IOException {
		ArrayList<RouteInfoResult> result = new ArrayList<RouteInfoResult>();
		// Starts from the URL form of the number and switches to the mapped name only when the
		// table has a different, non-empty entry for routeNum; building the table costs two more
		// requests on every call.
		String convRouteName = RouteTypeUtil.makeRouteUrlName(routeNum);
		
		String newName = getRouteMapTable().get(routeNum);
		if (newName != null && !newName.isEmpty() && !convRouteName.equals(newName)) {
			convRouteName = newName;
		}
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();

		try {
			httpGet.setURI(new URI("http://" + BusConstants.host("121.174.75.24") + "/bims_web/popup2/RealTimeBus.aspx?BNUM=" + convRouteName));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity responseEntity = response.getEntity();
		String html = EntityUtils.toString(responseEntity);

		// The realtime line ID is cut out of the first page and used in the query of the second
		// request.
		String realtimeID = parseRouteRealtimeID(html);
		try {
			// The same client sends the second request; EntityUtils.toString reads the first body
			// to its end, which releases the connection that the default single-connection manager
			// needs before it can execute again.
			httpGet.setURI(new URI("http://" + BusConstants.host("121.174.75.24") + "/bims_web/Ajax/RealBus.aspx?lid=" + realtimeID));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		response = httpClient.execute(httpGet);
		responseEntity = response.getEntity();
		html = EntityUtils.toString(responseEntity);

		result = parseRouteInfoResult3(html);
		return result;
	}

	/**
	 * Walks the elements carrying a value1 attribute in document order: the first holds the route
	 * header (ID, number, type, ends, office), the second the first and last times and the three
	 * intervals, and every later one is a stop. With fewer than two such elements, bus is only
	 * partly filled and the list comes back empty.
	 */
	public static ArrayList<RouteInfoResult> parseRouteInfoResult1(String html, Route bus) {
		ArrayList<RouteInfoResult> busInfo = new ArrayList<RouteInfoResult>();

		org.jsoup.nodes.Document parsedHtml = Jsoup.parse(html);
		org.jsoup.select.Elements elems = parsedHtml.select("[value1]");
		int cnt = 0;
		for (ListIterator<Element> it = elems.listIterator(); it.hasNext();) {
			Element elem = it.next();

			if (cnt == 0) {
				bus.routeId = elem.attr("value1");
				bus.routeNum = elem.attr("text1");
				bus.type = elem.attr("text2");
				bus.startLocation = elem.attr("text3");
				bus.endLocation = elem.attr("text4");
				bus.officeName = elem.attr("text6");
			} else if (cnt == 1) {
				bus.startTime = elem.attr("value1");
				bus.endTime = elem.attr("text1");
				bus.intervalRushHour = elem.attr("text2");
				bus.intervalNormal = elem.attr("text3");
				bus.intervalHoliday = elem.attr("text4");
			} else {
				// Only adjacent duplicates are dropped, compared on stationId, so the stops A, A,
				// B, A become A, B, A.
				if (busInfo.size() > 0) {
					if (!busInfo.get(busInfo.size() - 1).stationId.equals(elem.attr("value1")))
						busInfo.add(new RouteInfoResult(elem.attr("value1"), elem.attr("text1"),
								elem.attr("text4"), elem.attr("text2"), elem.attr("text3")));
				} else {
					busInfo.add(new RouteInfoResult(elem.attr("value1"), elem.attr("text1"),
							elem.attr("text4"), elem.attr("text2"), elem.attr("text3")));
				}
			}

			cnt++;
		}

		return busInfo;
	}

	/**
	 * Returns the text between the first marker and the next '^' after it, so "x EVED('ABC^y"
	 * gives "ABC"; null comes back when either marker is missing.
	 */
	public static String parseRouteRealtimeID(String html) {
		String startStr = "EVED('";
		String endStr = "^";
		String value = null;
		int startPos;
		int endPos;

		startPos = html.indexOf(startStr);
		if (startPos < 0)
			return null;
		// Six is the length of the start marker, so the value starts just after it.
		startPos += 6;

		endPos = html.indexOf(endStr, startPos);
		if (endPos < 0)
			return null;

		value = html.substring(startPos, endPos);
		return value;
	}

	/**
	 * Splits the body into records on '|' and each record into fields on '^'; field 0 is parsed as
	 * the sequence number and field 2 is passed as the name. Only records with 7, 10 or 11 fields
	 * are kept, so an empty body yields an empty list, and a non-numeric field 0 throws
	 * NumberFormatException.
	 */
	public static ArrayList<RouteInfoResult> parseRouteInfoResult3(String html) {
		ArrayList<RouteInfoResult> busInfo = new ArrayList<RouteInfoResult>();
		String[] busStopName = html.split("\\|");
		Boolean dirDown = false;

		for (int i = 0; i < busStopName.length; i++) {
			String[] busStopInfo = busStopName[i].split("\\^");

			// Seven-field records are built with the flag before the direction false and the flag
			// after it true.
			if (busStopInfo.length == 7) {
				int seqInt = Integer.parseInt(busStopInfo[0]);
				busInfo.add(new RouteInfoResult(seqInt, null, busStopInfo[2], null, null, null, false,
						ROUTE_INFO_RESULT_DIR.NONE, true, busStopInfo[4], busStopInfo[5]));
			} else if (busStopInfo.length == 10) {
				if (busStopInfo[3].equals("1")) {
					int seqInt = Integer.parseInt(busStopInfo[0]);
					busInfo.add(new RouteInfoResult(seqInt, null, busStopInfo[2], null, null, null, false, ROUTE_INFO_RESULT_DIR.TURN, false, busStopInfo[4], busStopInfo[5]));
				} else {
					int seqInt = Integer.parseInt(busStopInfo[0]);
					busInfo.add(new RouteInfoResult(seqInt, null, busStopInfo[2], null, null, null, false, ROUTE_INFO_RESULT_DIR.NONE, false, busStopInfo[4], busStopInfo[5]));
				}
			} else if (	busStopInfo.length == 11) {
				// Eleven-field records have the flag before the direction true; a field 2 equal to
				// this literal yields the flag after the direction true with NONE, and is checked
				// before the field 3 turn test.
				if (busStopInfo[2].equals("교차로")) {
					int seqInt = Integer.parseInt(busStopInfo[0]);
					busInfo.add(new RouteInfoResult(seqInt, null, busStopInfo[2], null, null, null, true, ROUTE_INFO_RESULT_DIR.NONE, true, busStopInfo[4], busStopInfo[5]));
				} else if (busStopInfo[3].equals("1")) {
					int seqInt = Integer.parseInt(busStopInfo[0]);
					busInfo.add(new RouteInfoResult(seqInt, null, busStopInfo[2], null, null, null, true, ROUTE_INFO_RESULT_DIR.TURN, false, busStopInfo[4], busStopInfo[5]));
				} else {
					int seqInt = Integer.parseInt(busStopInfo[0]);
					busInfo.add(new RouteInfoResult(seqInt, null, busStopInfo[2], null, null, null, true, ROUTE_INFO_RESULT_DIR.NONE, false, busStopInfo[4], busStopInfo[5]));
				}
			}
		}

		// The direction pass below needs the records in sequence order, whatever order the server
		// sent them in.
		Collections.sort(busInfo, new SeqAscCompare());

		// Every entry before the first TURN becomes UP and every later one DOWN, while TURN
		// entries stay TURN; for the sequence numbers 1, 2 (TURN), 3 this gives UP, TURN, DOWN.
		for (RouteInfoResult item : busInfo) {
			if (item.dir == ROUTE_INFO_RESULT_DIR.TURN)
				dirDown = true;
			else {
				if (!dirDown) {
					item.dir = ROUTE_INFO_RESULT_DIR.UP;
				} else {
					item.dir = ROUTE_INFO_RESULT_DIR.DOWN;
				}
			}
		}

		return busInfo;
	}
	/**
	 * Compares seq explicitly rather than subtracting, so large values cannot overflow, and equal
	 * values return 0, which leaves ties in input order under the stable Collections.sort.
	 */
	static class SeqAscCompare implements Comparator<RouteInfoResult> {
		@Override
		public int compare(RouteInfoResult object1, RouteInfoResult object2) {
			if (object1.seq < object2.seq) {
				return -1;
			} else if (object1.seq > object2.seq) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Scrapes the stop list from a route map page in which images mark the directions and the
	 * rows. Entries between an rbus04 image and the next rbus02 are held in tempBusInfo and
	 * appended in reverse, so that rows shown in the opposite order come out in sequence.
	 */
	@Deprecated
	public static ArrayList<RouteInfoResult> parseRouteInfoResult2(String html) {
		ArrayList<RouteInfoResult> busInfo = new ArrayList<RouteInfoResult>();
		ArrayList<RouteInfoResult> tempBusInfo = new ArrayList<RouteInfoResult>();
		boolean startTag = true;
		boolean moveDown = false;
		String stationId = null;
		String lineId = null;

		boolean isRoute = false;
		org.jsoup.nodes.Document parsedHtml = null;
		ROUTE_INFO_RESULT_DIR dir = ROUTE_INFO_RESULT_DIR.NONE;

		// The page is cut to the stop table only when both markers are present; otherwise the
		// whole page is parsed.
		int start = html.indexOf("<table width=\"99%\"");
		int end = html.indexOf("<div id=\"bus_arrive_onMap2\"");

		String checkHtml = html;
		if (start >= 0 && end >= 0) {
			checkHtml = html.substring(start, end);
		}
		// After this replacement, a cell that held only &nbsp; has the text "node", which later
		// marks the entry as a node.
		checkHtml = checkHtml.replace("\u00a0", "").replace("&nbsp;", "node");
		parsedHtml = Jsoup.parse(checkHtml);
		org.jsoup.select.Elements elems = parsedHtml.select("[src],[class=style1],[td style]");

		for (ListIterator<Element> it = elems.listIterator(); it.hasNext();) {
			Element elem = it.next();

			String imgSrc = elem.attr("src");
			if (imgSrc.contains("lbus01.gif") || imgSrc.contains("lbus02.gif")
					|| imgSrc.contains("rbus01.gif") || imgSrc.contains("rbus02.gif")
					|| imgSrc.contains("rbus03.gif") || imgSrc.contains("rbus04.gif")
					|| imgSrc.contains("th_bg01.jpg")) {

				// The start image sends later entries to the holding list, and the closing image
				// flushes that list reversed into busInfo.
				if (imgSrc.contains("rbus04.gif")) {
					moveDown = true;
				} else if (imgSrc.contains("rbus02.gif")) {
					Collections.reverse(tempBusInfo);
					busInfo.addAll(tempBusInfo);
					tempBusInfo.clear();
					moveDown = false;
				}

				// After rbus02 or lbus02, the next text element is a heading and is skipped
				// through startTag.
				if (imgSrc.contains("rbus02.gif") || imgSrc.contains("lbus02.gif")) {
					startTag = true;
					continue;
				} else {
					continue;
				}
			} else {
				if (elem.text() == null || elem.text().trim().length() == 0) {
					if (imgSrc.contains("rbus.gif") || imgSrc.contains("lbus.gif")) {
						dir = ROUTE_INFO_RESULT_DIR.UP;
						// The onclick text is split on single quotes, so "f('L1','S9')" gives the
						// pieces "f(", "L1", ",", "S9", ")", which makes piece 1 the line ID and
						// piece 3 the station ID.
						String js = elem.attr("onclick");
						String[] result = js.split("'");
						if (result != null && result.length > 3) {
							stationId = result[3];
							lineId = result[1];
						}
					} else if (imgSrc.contains("lbus_r.gif") || imgSrc.contains("rbus_r.gif")) {
						dir = ROUTE_INFO_RESULT_DIR.DOWN;
						String js = elem.attr("onclick");
						String[] result = js.split("'");
						if (result != null && result.length > 3) {
							stationId = result[3];
							lineId = result[1];
						}
					} else if (imgSrc.contains("hbus.gif")) {
						dir = ROUTE_INFO_RESULT_DIR.TURN;
						String js = elem.attr("onclick");
						String[] result = js.split("'");
						if (result != null && result.length > 3) {
							stationId = result[3];
							lineId = result[1];
						}
					} else if (imgSrc.contains("rbus9.gif") || imgSrc.contains("rbus1.gif")
							|| imgSrc.contains("lbus1.gif") || imgSrc.contains("lbus9.gif") || imgSrc.contains("rbus2.gif")) {
						// Marks the entry built from the next text element as part of the route.
						isRoute = true;
						continue;
					} else {
						continue;
					}
				} else {
					if (startTag) {
						startTag = false;
					} else {
						// Each text element turns the pending direction, route flag and IDs into
						// one entry, then resets them, so an image's values apply to only one
						// entry.
						if (elem.text().trim().contains("node")) {
							if (!moveDown)
								busInfo.add(new RouteInfoResult(null, elem.text().trim(), null, null, null, isRoute, dir, true, stationId, lineId));
							else
								tempBusInfo.add(new RouteInfoResult(null, elem.text().trim(), null, null, null, isRoute, dir, true, stationId, lineId));
							dir = ROUTE_INFO_RESULT_DIR.NONE;
						} else {
							if (!moveDown)
								busInfo.add(new RouteInfoResult(null, elem.text().trim(), null, null, null, isRoute, dir, false, stationId, lineId));
							else
								tempBusInfo.add(new RouteInfoResult(null, elem.text().trim(), null, null, null, isRoute, dir, false, stationId, lineId));
							dir = ROUTE_INFO_RESULT_DIR.NONE;
						}
						isRoute = false;
						stationId = null;
						lineId = null;

						continue;
					}
				}
			}
		}

		return busInfo;
	}
	
	/**
	 * Maps val2 to val1 from the G listing and then the A listing. An A entry overwrites a G entry
	 * with the same key. A listing without "<lineno" adds nothing.
	 */
	public static Map<String, String> getRouteMapTable() throws URISyntaxException, ClientProtocolException, IOException {
		Map<String, String> result = new HashMap<String, String>();

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();

		try {
			httpGet.setURI(new URI("http://" + BusConstants.host("bus.busan.go.kr") + "/busanBIMS/bus_map/BLineTypeList.asp?btype=G"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity responseEntity = response.getEntity();
		String html = EntityUtils.toString(responseEntity);
		// A page that lists no route, without "<lineno", adds nothing to the map.
		String[] splitHtml = html.contains("<lineno")
				? html.substring(html.indexOf("<lineno"), html.lastIndexOf("/>") + 2).split("/>") : new String[0];
		int valStartPos, valEndPos;
		String newRouteNum, oldRouteNum;
		// Each piece holds one tag after splitting on "/>"; val2 runs up to the next quote, and
		// val1 runs up to "' val2", which needs val1 to come directly before val2. For example,
		// "<lineno val1='100-1' val2='1001'" maps "1001" to "100-1".
		for (int i = 0; i < splitHtml.length; i++) {
			valStartPos = splitHtml[i].indexOf("val2='") + 6;
			valEndPos = splitHtml[i].indexOf("'", valStartPos);
			
			newRouteNum = splitHtml[i].substring(valStartPos, valEndPos);
			
			valStartPos = splitHtml[i].indexOf("val1='") + 6;
			valEndPos = splitHtml[i].indexOf("' val2", valStartPos);
			
			oldRouteNum = splitHtml[i].substring(valStartPos, valEndPos);
			
			result.put(newRouteNum, oldRouteNum);
		}

		// Same client and same parsing as the G listing; a key already in the map is overwritten
		// here.
		try {
			httpGet.setURI(new URI("http://" + BusConstants.host("bus.busan.go.kr") + "/busanBIMS/bus_map/BLineTypeList.asp?btype=A"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		response = httpClient.execute(httpGet);
		responseEntity = response.getEntity();
		html = EntityUtils.toString(responseEntity);
		splitHtml = html.contains("<lineno")
				? html.substring(html.indexOf("<lineno"), html.lastIndexOf("/>") + 2).split("/>") : new String[0];
		for (int i = 0; i < splitHtml.length; i++) {
			valStartPos = splitHtml[i].indexOf("val2='") + 6;
			valEndPos = splitHtml[i].indexOf("'", valStartPos);
			
			newRouteNum = splitHtml[i].substring(valStartPos, valEndPos);
			
			valStartPos = splitHtml[i].indexOf("val1='") + 6;
			valEndPos = splitHtml[i].indexOf("' val2", valStartPos);
			
			oldRouteNum = splitHtml[i].substring(valStartPos, valEndPos);
			
			result.put(newRouteNum, oldRouteNum);
		}
		
		return result;
	}

}
