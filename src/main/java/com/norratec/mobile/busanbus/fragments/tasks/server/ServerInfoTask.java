/*
 * Fetches a JSON document from the fixed server URL on a background thread and hands it to a
 * listener on the UI thread as a ServerInfo. The AsyncTask callbacks onPreExecute, onPostExecute
 * and onCancelled each forward to the listener only when one was supplied. The work is done by the
 * static getCurrentDBInfo, which catches every failure itself and returns null, so listeners must
 * accept a null ServerInfo.
 */
package com.norratec.mobile.busanbus.fragments.tasks.server;

import android.app.Activity;
import android.os.AsyncTask;

import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.entity.server.ServerInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Integer arguments given to execute are never read, and doInBackground never publishes
 * progress.
 */
public class ServerInfoTask extends AsyncTask <Integer, ServerInfo, ServerInfo> {
    
    /**
     * Callbacks are invoked from the AsyncTask UI-thread hooks, so implementations may touch views
     * directly.
     */
    public interface ServerInfoTaskListener {
        public void onPreExecute();
        public void onPostExecute(ServerInfo aServerInfo);
        public void onCanceled();
    }
    
    private Activity mActivity;
    private ServerInfoTaskListener mServerInfoTaskListener;
    
    public ServerInfoTask(Activity aActivity, ServerInfoTaskListener aServerInfoTaskListener){
        mActivity = aActivity;
        mServerInfoTaskListener = aServerInfoTaskListener;
    }
    
    @Override
    protected void onPreExecute() {
        if (mServerInfoTaskListener != null) {
            mServerInfoTaskListener.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected ServerInfo doInBackground(Integer... params) {
        ServerInfo aServerInfo = null;
        
        try {
            aServerInfo = getCurrentDBInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return aServerInfo;
    }

    @Override
    protected void onProgressUpdate(ServerInfo... values) {

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ServerInfo aServerInfo) {
        if (mServerInfoTaskListener != null) {
            mServerInfoTaskListener.onPostExecute(aServerInfo);
        }
        super.onPostExecute(aServerInfo);
    }

    @Override
    protected void onCancelled() {
        if (mServerInfoTaskListener != null) {
            mServerInfoTaskListener.onCanceled();
        }
        super.onCancelled();
    }

    /**
     * Performs a blocking HTTP GET, so it must be called off the main thread. Although it declares
     * checked exceptions, each failure is caught and printed, and the caller sees only a null
     * result.
     */
    public static ServerInfo getCurrentDBInfo() throws MalformedURLException, IOException, Exception{
        ServerInfo aServerInfo = null;
        InputStream is;
        try {
            HttpClient client  = new DefaultHttpClient();
            HttpGet get = new HttpGet();
            get.setURI(new URI(BusConstants.SERVER_URL));
            HttpResponse resp = client.execute(get);
            
            is = resp.getEntity().getContent();
            BufferedReader reader;
            
            reader = new BufferedReader(new InputStreamReader(is));
            
            String str = null;
            
            // each line is a JSON array: [info object, list array]
            while((str= reader.readLine()) != null) {
                // readLine has already excluded null here, so every line read reaches the parse
                // below.
                if(str != null) {
                    
                    try {
                        JSONArray obj = new JSONArray(str);
                        // Element 0 must be an object and element 1 an array; any other shape
                        // throws JSONException and only that line is skipped.
                        JSONObject json_version = obj.getJSONObject(0);
                        JSONArray json_notifications = obj.getJSONArray(1);
                        
                        // Both parts are kept as JSON text, and each parseable line replaces the
                        // previous result. For example, with a valid first line and a malformed
                        // second line, the first line's data is returned.
                        aServerInfo = new ServerInfo(json_version.toString(), json_notifications.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            reader.close();
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Null if the request failed or no line parsed.
        return aServerInfo;
    }
}
