/*
 * Searches bus stops by keyword on the city web page and collects them with their coordinates. The
 * key is sent euc-kr encoded, and the matching elements are read in document order. An area
 * element sets a pending area name, and the station element that follows uses it.
 */
package com.norratec.mobile.busanbus.web;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.entity.SearchStationResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;

public class WebStationSearch {
	public static ArrayList<SearchStationResult> SearchStation(String nodeKey)
	throws MalformedURLException, IOException, Exception {
		ArrayList<SearchStationResult> busStops = new ArrayList<SearchStationResult>();

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();

		// The key is percent-encoded in euc-kr, the same charset the response is decoded with
		// below.
		String newKey = URLEncoder.encode(nodeKey, "euc-kr");
		try {
			httpGet.setURI(new URI(
					"http://" + BusConstants.host("bus.busan.go.kr") + "/busanBIMS/bus_map/frm_busStop.asp?key="
							+ newKey));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity responseEntity = response.getEntity();
		String html = EntityUtils.toString(responseEntity, "euc-kr");
		html = html.replace("\n", "");

		// Parsing starts at the page body when that tag is found, which leaves out any earlier
		// markup.
		int _start = html.indexOf("<body oncontextmenu=\"return false\"");
		if (_start >= 0) {
			html = html.substring(_start);
		}

		org.jsoup.nodes.Document parsedHtml = Jsoup.parse(html);
		org.jsoup.select.Elements elems = parsedHtml.select("[value], [class=btmore]");

		String area = null;

		for (ListIterator<org.jsoup.nodes.Element> it = elems.listIterator(); it
				.hasNext();) {
			org.jsoup.nodes.Element elem = it.next();
			// jsoup returns an empty string for a missing attribute, so elements that have a value
			// but another class fall through both checks.
			String elemClass = elem.attr("class");

			if (elemClass != null && elemClass.equals("btmore")) {
				area = elem.attr("name");

				if (area != null) {
					// "_" and "-" mean that no area is given, so the next station is not added.
					if (area.equals("_") || area.equals("-"))
						area = null;
				}
			}

			if (elemClass != null && elemClass.equals("btnIMG")) {
				String val = elem.attr("value");
				if (val != null) {
					// The value holds "id^lng^lat^name", so "S1^129.0^35.1^Stop" gives ID S1 with
					// longitude 129.0 and latitude 35.1; values with fewer than four fields are
					// ignored.
					String[] result = val.split("\\^");
					if (result != null && result.length > 3) {
						String stationId = result[0];
						String lng = result[1];
						String lat = result[2];
						String stationName = result[3];
						if (area != null) {
							busStops.add(new SearchStationResult(stationId,
									area, stationName, lng, lat));
						}
						// an area name applies only to the next station
						area = null;
					}
				}
			}
		}

		return busStops;
	}

}
