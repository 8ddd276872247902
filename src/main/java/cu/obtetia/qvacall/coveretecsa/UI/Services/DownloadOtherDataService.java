/*
 * Each start posts one request for location-related data to the repository server through the
 * app-wide Volley queue. On a successful response it stores the "data" array as JSON text in
 * where.txt inside the app's internal files directory. Any earlier copy of that file is
 * overwritten. Nothing in this class calls stopSelf, and START_NOT_STICKY keeps the system from
 * recreating the service after it is killed.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.volley.VolleyLog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cu.obtetia.qvacall.coveretecsa.Phone.Requests.JsonObjectRequest;
import cu.obtetia.qvacall.coveretecsa.UI.AppController;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.NetworkChangeReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadOtherDataService extends Service {

    public DownloadOtherDataService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The endpoint is built from NetworkChangeReceiver.repoURL and is posted with an empty
        // parameter map.
        String url = NetworkChangeReceiver.repoURL + "/api/getwheredata.json";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new java.util.HashMap<String, String>(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String data;
                try {
                    // A response without a "data" array throws JSONException before the file is
                    // opened, so the previous where.txt stays untouched.
                    JSONArray jsonArray = response.getJSONArray("data");
                    data = jsonArray.toString();
                    // FileOutputStream truncates any existing where.txt, so the file always holds
                    // only the latest array.
                    OutputStream stream = new FileOutputStream(new File(getApplicationContext().getFilesDir(),
                            "where.txt"));
                    stream.write(data.getBytes());

                    stream.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged; no retry is scheduled and the existing
                // file is kept.
                VolleyLog.d("DownloadOther", "Error: " + error.getMessage());

            }
        });

        // The request is queued under the tag "json_get_data_other" through AppController's shared
        // queue; the response callbacks run after onStartCommand has already returned.
        AppController.getInstance().addToRequestQueue(req,
                "json_get_data_other");

        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
