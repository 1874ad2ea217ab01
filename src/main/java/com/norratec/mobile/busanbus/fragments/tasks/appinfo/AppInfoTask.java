/*
 * Declares an AsyncTask that relays its lifecycle to an AppInfoTaskListener, plus a static helper
 * that fetches app version and notice data from a fixed web endpoint. Each task callback forwards
 * to the listener when one is set: onPreExecute before work starts, onPostExecute with the
 * background result, onCanceled after cancellation. getCurrentDBInfo is independent of the task
 * and does blocking network I/O, so it has to be called off the main thread.
 */
package com.norratec.mobile.busanbus.fragments.tasks.appinfo;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.constants.BusConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoTask extends AsyncTask<Integer, HashMap<Integer, String>, HashMap<Integer, String>> {
    private Activity mActivity;
    private AppInfoTaskListener mAppInfoTaskListener;

    public AppInfoTask(Activity activity, AppInfoTaskListener appInfoTaskListener) {
        mActivity = activity;

        mAppInfoTaskListener = appInfoTaskListener;
    }

    @Override
    protected void onPreExecute() {
        if (mAppInfoTaskListener != null) {
            mAppInfoTaskListener.onPreExecute();
        }

        super.onPreExecute();
    }

    @Override
    protected HashMap<Integer, String> doInBackground(Integer... params) {
        return null;
    }

    @Override
    protected void onProgressUpdate(HashMap<Integer, String>... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(HashMap<Integer, String> result) {
        if (mAppInfoTaskListener != null) {
            mAppInfoTaskListener.onPostExecute(result);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (mAppInfoTaskListener != null) {
            mAppInfoTaskListener.onCanceled();
        }

        super.onCancelled();
    }

    /**
     * Sends a GET, parses each response line as a JSON array and copies five strings into a map
     * keyed by BusConstants ids. Every Exception is caught and printed, so the call returns rather
     * than throwing and never yields null. It returns an empty map if the request fails, or the
     * entries stored before a failure.
     */
    @SuppressWarnings("deprecation")
    /**
     * 앱 버전 및 공지 정보 구하기
     */
    public static HashMap<Integer, String> getCurrentDBInfo() throws MalformedURLException, IOException, Exception {
        HashMap<Integer, String> returnValues = new HashMap<>();

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(new URI("https://transit.example/BusanBusPro/GetBusanBusAppInfo.php?"));

            HttpResponse response = httpClient.execute(httpGet);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String jsonLine = null;
            // Each line is parsed on its own, so the server must send the whole array on one line;
            // a later valid line overwrites keys from an earlier one.
            while ((jsonLine = bufferedReader.readLine()) != null) {
                try {
                    if (jsonLine != null) {
                        JSONArray jsonArray = new JSONArray(jsonLine);

                        // Element 0 is not read; the array needs at least three elements,
                        // otherwise a JSONException skips this line.
                        JSONObject appJsonObject = jsonArray.getJSONObject(1);
                        JSONObject noticeJsonObject = jsonArray.getJSONObject(2);

                        // Puts happen one by one, so if a later getString finds no such key, the
                        // earlier values from this line stay in the map.
                        returnValues.put(BusConstants.VERSION_INFO_KEY_APP_VERSION_CODE, appJsonObject.getString("app_version_code"));
                        returnValues.put(BusConstants.VERSION_INFO_KEY_APP_VERSION_NAME, appJsonObject.getString("app_version_name"));
                        returnValues.put(BusConstants.VERSION_INFO_KEY_APP_VERSION_DESCRIPTION, appJsonObject.getString("app_description"));

                        returnValues.put(BusConstants.VERSION_INFO_KEY_NOTI_ID, noticeJsonObject.getString("notice_id"));
                        returnValues.put(BusConstants.VERSION_INFO_KEY_NOTI_DESCRIPTION, noticeJsonObject.getString("notice_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            bufferedReader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValues;
    }

    /**
     * AsyncTask delivers its pre, post and cancel hooks on the main thread, so these callbacks may
     * touch views.
     */
    public interface AppInfoTaskListener {
        void onPreExecute();

        void onPostExecute(HashMap<Integer, String> result);

        void onCanceled();
    }
}
