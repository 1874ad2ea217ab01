/*
 * Scrapes route search data from two web pages. SearchRouteNumOnServerFault reads a plain comma
 * and newline separated ID list from an app server. SearchRouteNum reads the route search page and
 * turns each run of three related elements into a route result.
 */
package com.norratec.mobile.busanbus.web;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.entity.SearchRouteResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class WebRouteSearch {

	public static ArrayList<String> SearchRouteNumOnServerFault() throws MalformedURLException, IOException , Exception{
		ArrayList<String> searchResult =  new ArrayList<String>() ;
				
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet();
        
		try {
	        httpGet.setURI(new URI("http://" + BusConstants.host("bus.appserver.example") + "/BusanBusPro/GetBusanBusFaultInfo.php"));	        
		} catch  (URISyntaxException e){
			e.printStackTrace();
		}
        
        HttpResponse response = httpClient.execute(httpGet);
        HttpEntity responseEntity = response.getEntity();
        // The body is decoded as euc-kr, and turning newlines into commas lets a single split
        // handle both separators, so "a\nb,c" gives a, b and c.
        String html = EntityUtils.toString(responseEntity,"euc-kr");
        html = html.replace("\n", ",");
        
        // String.split keeps inner empty pieces and drops trailing ones, so "a,,b," gives a, an
        // empty string and b, and an empty body gives one empty string.
        String[] serverFaultIds = html.split(",");
        
		searchResult.addAll(Arrays.asList(serverFaultIds));
		
		return searchResult;
	}
	
	public static ArrayList<SearchRouteResult> SearchRouteNum(String routeNum) throws MalformedURLException, IOException , Exception{
		ArrayList<SearchRouteResult> busRoutes =  new ArrayList<SearchRouteResult>() ;
				
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet();


		try {
	        httpGet.setURI(new URI("http://" + BusConstants.host("bus.busan.go.kr") + "/busanBIMS/bus_map/frm_busRoute.asp?key="+  routeNum));
	        
		} catch  (URISyntaxException e){
			e.printStackTrace();
		}
        HttpResponse response = httpClient.execute(httpGet);
        HttpEntity responseEntity = response.getEntity();
        String html = EntityUtils.toString(responseEntity,"euc-kr");
        html = html.replace("\n", "");
        
        // Parsing starts at the page body when that tag is found, which leaves out any earlier
        // markup.
        int _start = html.indexOf("<body oncontextmenu=\"return false\"");
        if (_start >= 0) {
        	html = html.substring(_start);
        }
        
        org.jsoup.nodes.Document parsedHtml = Jsoup.parse(html);
        // Each result takes three selected elements in a row: a text element with the route
        // number, an element with an alt attribute, and one whose onclick holds the route ID.
        org.jsoup.select.Elements elems = parsedHtml.select("[class=busno],[alt],[width=17]");

		for (ListIterator<Element> it = elems.listIterator(); it.hasNext();) {
			Element elem = it.next();
			
			// Elements with no text cannot start a result and are skipped.
			if (elem.text() ==  null || elem.text().length() == 0) {
				continue;
			}
			
			String busNum = elem.text();
			String busType= it.next().attr("alt");
			// Splitting on single quotes makes piece 5 the third quoted value, so
			// "f('a','b','ID')" gives "ID"; a number element without two elements after it throws
			// NoSuchElementException.
			String busID = it.next().attr("onclick").split("'")[5];
			
			busRoutes.add(new SearchRouteResult(busID, busNum));
			
		}
		return busRoutes;
	}
}
