/*
 * Fetches bus stop data from two web endpoints. GetStationInfo turns each bus element of the
 * arrival page for an ARS number into a result built from its value attributes.
 * GetRouteStationArriveInfo parses the caret and at-sign separated arrival text for one line and
 * stop into arrival entries.
 */
package com.norratec.mobile.busanbus.web;

import com.google.android.gms.maps.model.LatLng;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.entity.ArriveInfo;
import com.norratec.mobile.busanbus.entity.StationInfoResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;

public class WebStationInfo {
	public static ArrayList<StationInfoResult> GetStationInfo(
			String arsNo) throws MalformedURLException, IOException,
			Exception {
		ArrayList<StationInfoResult> info = new ArrayList<StationInfoResult>();

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();

		try {
			httpGet.setURI(new URI(
					"http://" + BusConstants.host("bus.busan.go.kr") + "/busanBIMS/Ajax/map_Arrival.asp?optARSNO="
							+ arsNo));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity responseEntity = response.getEntity();
		String html = EntityUtils.toString(responseEntity);
		org.jsoup.nodes.Document parsedHtml = Jsoup.parse(html);
		// Every bus element gives one result whose values come from its value6, value0, value5,
		// value4 and value3 attributes, and a page with no bus elements gives an empty list.
		org.jsoup.select.Elements elems = parsedHtml.select("bus");

		for (ListIterator<org.jsoup.nodes.Element> it = elems.listIterator(); it
				.hasNext();) {
			org.jsoup.nodes.Element elem = it.next();

			String busID = elem.attr("value6");
			String lineID = elem.attr("value0");
			String direction = elem.attr("value5");
			String nodeID = elem.attr("value4");
			String nodeNum = elem.attr("value3");

			info.add(new StationInfoResult(busID, lineID, direction, nodeID, nodeNum));

		}
		return info;
	}

	public static ArrayList<ArriveInfo> GetRouteStationArriveInfo(String nodeID, String routeID)
	throws MalformedURLException, IOException,
	Exception {
		ArrayList<ArriveInfo> info =  new ArrayList<ArriveInfo>() ;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();

		try {
			// routeID fills the lid parameter and nodeID the bid parameter.
			httpGet.setURI(new URI("http://" + BusConstants.host("121.174.75.24") + "/bims_web/Ajax/Arrival_Infomation.aspx?lid="+routeID+"&bid="+nodeID));
		} catch  (URISyntaxException e){
			e.printStackTrace();
		}
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity responseEntity = response.getEntity();
		String html = EntityUtils.toString(responseEntity);
		// Only the text before the first '|' is parsed, and the rest of the body is ignored.
		html = html.split("\\|")[0];

		// Each '^' piece is one arrival, "route@time@remaining", so "20@5@3^21@@" gives one entry
		// with route 20, time 5 and 3 stops remaining.
		String[] nodeStr = html.split("\\^");		
		for (int i=0;i<nodeStr.length;i++) {
			if (nodeStr[i] != null && !nodeStr[i].isEmpty()) {
				// The limit -1 keeps trailing empty fields, so "20@@" gives three fields, and
				// "20@@" and "20@@5" are skipped for their empty time.
				String[] arriveInfo = nodeStr[i].split("@", -1);
				String routeNum = arriveInfo[0];
				String arriveTime = arriveInfo[1];
				// A non-empty piece with fewer than two '@' signs has no third field and throws
				// ArrayIndexOutOfBoundsException here.
				String remainNodeNum = arriveInfo[2];
				if (arriveTime != null && arriveTime.length() != 0) {
					info.add(new ArriveInfo(routeNum, arriveTime, remainNodeNum));
				}
				
			}
			
		}
		
		return info;
	}
	
	public static LatLng BusStopLocation(String nodeID){
		return null;
	}
}
