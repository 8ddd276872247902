/*
 * Checks the app's update server and the device's network state. VerifyUpdateFromServer1 posts
 * device, version and license details to the server at most once a week. It then stores the
 * returned update info, may start a data download or apply license data, and shows an update
 * notification when the server reports a newer build. VerifyUpdateFromServer2 does a similar check
 * against a static update.json after a delay on its own thread, calling isURLReachable first. Both
 * store update info through Preferences and post under notification id 16500, so a later notice
 * replaces an earlier one, while the remaining helpers report network, Wi-Fi or real internet
 * availability.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.Manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Requests.JsonParamsRequest;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Updater;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.FileDownloadTask;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.AppController;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.DownloadOtherDataService;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.StringLoadListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ConnectivityManager {

    private static String TAG="ConnectivityManager";

    /**
     * Builds a POST request and queues it on the shared Volley queue; the response handler does
     * all follow-up work later, so this method returns before anything is stored.
     */
    public static void VerifyUpdateFromServer1( final Context context,String url2014,Boolean verifyPreviusDate){
        if(verifyPreviusDate){
            // The stored value is epoch milliseconds kept as a string; a null value means no
            // earlier successful response and the request always goes ahead.
            String last=Preferences.getLastUpdateDate(context);
            if(last!=null)
                try {

                    long date=Long.parseLong(last);
                    //una semana
                    long refrenceTime=604800000;
                    Date currentDate=new Date();
                    // Example: a stored value of 1000 blocks requests until the clock passes 1000
                    // + 604800000 = 604801000. A value that fails to parse is only logged, and the
                    // request is sent anyway.
                    if((date+refrenceTime)>currentDate.getTime())
                        return;
                }catch (Exception e){
                    e.printStackTrace();
                }
        }


        // The path is appended directly, so a trailing slash on url2014 would produce a double
        // slash in the URL.
        String url=url2014+"/api/get_update_data"+".json";

        // Identification falls back from device id to Android id to phone number; it can still be
        // null if all three return null.
        String appcodecs=LicenseManager2.getDeviceId(context);
        if (appcodecs==null)
        appcodecs=LicenseManager2.getAndroidId(context);

        if (appcodecs==null)
            appcodecs=LicenseManager2.getPhoneNumber(context);

        // Sent as a string; "off" marks a failed package lookup rather than a real version number.
        String versionCode="off";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = ""+pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // the version stays "off"
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("identification",appcodecs);
        String f=LicenseManager2.getPhoneNumber(context);
        // The number is normalized and expanded only when one is known; otherwise the fixed
        // placeholder text is sent.
        if(f!=null && !f.equals(""))
            params.put("phone", PhoneNumbers.toFullNumber(PhoneNumbers.normalizeNumber( LicenseManager2.getPhoneNumber(context))));
        else
            params.put("phone", "No detectado");
        params.put("version",versionCode);
        params.put("app_name",context.getResources().getString(R.string.app_name) );
        params.put("sdk", ""+ Build.VERSION.SDK_INT);
        params.put("license", LicenseManager2.isLicensed(context)?"1":"0");

        // The key is sent only when licensed, matching the "1" in the license field.
        if( LicenseManager2.isLicensed(context))
            params.put("license_key", LicenseManager2.getLicenseKey(context,Utils.APPCODE));


        params.put("androidid", LicenseManager2.getAndroidId(context));
        // last_update is present only after an earlier response was handled, so the first request
        // never has it.
        String last=Preferences.getLastUpdateDate(context);
        if(last!=null)
            params.put("last_update", last);

        // method 1 = POST
        JsonParamsRequest jsObjRequest = new JsonParamsRequest(1,
                url, params,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // The timestamp is written before the response is parsed, so even a response
                    // that later throws counts toward the weekly limit.
                    Preferences.setLastUpdateDate(context, "" + new Date().getTime());

                    Updater updater=Updater.convert(response);
                    Preferences.setUpdateInfo(context,updater);
                    NotificationHelper.onUpdateInfoSaved(context);
                    // With the -1 fallback, any non-negative realversion from the server counts as
                    // newer.
                    int versionCode=-1;
                    try {
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        versionCode = pInfo.versionCode;

                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    if(updater.isGetOtherData()){
                        //si esta variable es true actualizo otros datos
                        Intent i= new Intent(context, DownloadOtherDataService.class);
                        context.startService(i);
                    }

                    // License data from the server is applied only while unlicensed; the toast
                    // depends on parseLic and then on isCorrupt.
                    if(!LicenseManager2.isLicensed(context) && updater.getReqlicdata()!=null){
                        if(SMSmanager.parseLic(context,updater.getReqlicdata(),true)){
                            if(Preferences.isCorrupt(context))
                                Utils.shownToast(context,"Para que se acepte su licencia debe usar una copia original de qvacall, desinstale la actual y descargue y instale una oficial.");
                            else
                                Utils.shownToast(context,"Licencia aceptada.");
                        }else
                            Utils.shownToast(context,"Licencia no aceptada.");

                    }

                    if(updater.isLicnotfound()){
                        // The stored license is removed first and then a "true" value is written
                        // under the same APPCODE, in that order.
                        LicenseManager2.removeLicense(context,Utils.APPCODE);
                        Utils.shownToast(context,"Debe adquirir la licencia por la vía oficial.");
                        LicenseManager2.putLicenseValue(context,Utils.APPCODE,"true");
                    }

                    // realversion decides whether the build is newer, but the ignore check uses
                    // getVersion. Example: installed 40, realversion 41 and version 41 marked
                    // ignored gives no notification.
                    if(    (updater.getRealversion()>versionCode
                            ||Utils.APPINDEBUG(context))
                            && !Preferences.isIgnoreVersion(context,updater.getVersion())
                            ){
                        Log.d("HAY QUE ACTUALIZAR", "HAY QUE ACTUALIZAR");
                        Log.d("HAY QUE ACTUALIZAR", "HAY QUE ACTUALIZAR");

                        // The same fixed id is used by VerifyUpdateFromServer2, so the two update
                        // notices replace each other instead of stacking.
                        int id = 16500;
                        NotificationCompat.Builder mBuilder;

                        // The default channel is created before the builder refers to it by id.
                        NotificationHelper.createDefaultChannel(context);
                        mBuilder = NotificationHelper.createChannelBuilder(context,NotificationHelper.defaultChannelId)
                                .setSmallIcon(R.drawable.ic_act)
                                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                                .setContentTitle("Actualizar")
                                .setContentText( context.getResources().getString(R.string.update))
                                .setTicker("Update " + updater.getDescription())
                                .setVibrate(new long[]{1000,1000,1000,1000,1000});

                        mBuilder.setAutoCancel(true);
                        // The extras carry everything the receiving activity needs to start the
                        // update, so it does not have to read the Updater again.
                        Bundle extras = new Bundle();
                        extras.putString("type","update");
                        extras.putInt("version",updater.getVersion());
                        extras.putBoolean("force",updater.getForzar());
                        extras.putString("description",updater.getChange_log());
                        extras.putString("size",""+updater.getSize());
                        extras.putString("url", updater.getUrl());
                        extras.putString("durl", updater.getDUrl());

                        Intent intent1 = new Intent(context, WidgetReciverEventActivity.class);
                        intent1.setAction(NotificationHelper.updateAction);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtras(extras);
                        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code
                        // 16500, so the newest extras are delivered rather than stale ones.
                        mBuilder.setContentIntent(PendingIntent.getActivity(context, 16500,intent1,PendingIntent.FLAG_CANCEL_CURRENT));
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.notify(id, mBuilder.build());

                    }

                }catch (Exception ex){
                    // Any failure is only logged, and every step after the failing one is skipped
                    // for this response.
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the last-update time is not written, so the next call with
                // verifyPreviusDate still sends a request.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        // Timeout is 20 s with up to 5 retries, and multiplier 1 keeps every attempt at 20 s, so
        // the worst case is about 6 × 20 = 120 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(20),5, 1f));
        // Queued under the tag "json_get", which the queue can use to cancel it.
        AppController.getInstance().addToRequestQueue(jsObjRequest, "json_get");


    }

    /**
     * Runs on a new thread because isURLReachable returns false on the main thread. It waits
     * 180000 ms (three minutes) first, and any exception in the thread is swallowed.
     */
    public static void VerifyUpdateFromServer2(final Context context,final String repoURL ){


        new Thread(new Runnable() {
            @Override public void run() {

                try{
                    Log.d("Slepp","start");
                    try{Thread.sleep(180000);}catch (Exception ex){}
                    Log.d("Slepp","end");
                    if(isURLReachable(context, repoURL)){
                        // Downloads update.json into "updateinfo"; the listener receives the local
                        // file path and does the parsing.
                        FileDownloadTask t=new FileDownloadTask(context,repoURL+"/update.json","updateinfo", new StringLoadListener() {
                            @Override
                            public void loaded(String uri) {
                                File file = new File(uri);
                                try {

                                    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                                    String text=Utils.GetStringFromFile(in);

                                    Log.d("Texto:", text);
                                    // A file that is not valid JSON throws here and lands in the
                                    // catch below, so no update info is stored.
                                    JSONObject mainObject = new JSONObject(text);

                                    Updater updater=Updater.convert(mainObject);
                                    Preferences.setUpdateInfo(context,updater);
                                    int versionCode = -1;
                                    try {
                                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                        versionCode = pInfo.versionCode;

                                    } catch (PackageManager.NameNotFoundException e) {
                                    }


                                    // This compares getVersion, not getRealversion as in
                                    // VerifyUpdateFromServer1, and it does not consult the
                                    // ignore-version preference.
                                    if(updater.getVersion()>versionCode){
                                        Log.d("HAY QUE ACTUALIZAR","HAY QUE ACTUALIZAR");
                                        Log.d("HAY QUE ACTUALIZAR","HAY QUE ACTUALIZAR");
                                        Log.d("HAY QUE ACTUALIZAR","HAY QUE ACTUALIZAR");
                                        Log.d("HAY QUE ACTUALIZAR","HAY QUE ACTUALIZAR");
                                        Log.d("HAY QUE ACTUALIZAR","HAY QUE ACTUALIZAR");
                                        Log.d("HAY QUE ACTUALIZAR","HAY QUE ACTUALIZAR");
                                        Log.d("HAY QUE ACTUALIZAR","HAY QUE ACTUALIZAR");

                                        // Built without a channel id, and its extras hold no
                                        // version, size or durl, with the description taken from
                                        // getDescription.
                                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                                .setSmallIcon(R.drawable.ic_act)
                                                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                                                .setContentTitle("Actualizar")
                                                .setContentText( context.getResources().getString(R.string.update))
                                                .setTicker("Update " + updater.getDescription())
                                                .setVibrate(new long[]{1000,1000,1000,1000,1000});

                                        mBuilder.setAutoCancel(true);
                                        Bundle extras = new Bundle();
                                        extras.putString("type","update");
                                        extras.putBoolean("force",updater.getForzar());
                                        extras.putString("description",updater.getDescription());
                                        extras.putString("url", updater.getUrl());

                                        Intent intent1 = new Intent(context, WidgetReciverEventActivity.class);
                                        intent1.setAction(NotificationHelper.updateAction);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.putExtras(extras);
                                        mBuilder.setContentIntent(PendingIntent.getActivity(context, 16500,intent1,PendingIntent.FLAG_CANCEL_CURRENT));
                                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        nm.notify(16500, mBuilder.build());

                                    }


                                    in.close();

                                } catch (Exception e) {
                                    Log.e("Ficheros", "Error al leer fichero desde memoria interna");
                                    e.printStackTrace();
                                }
                                Log.d("finish ","");

                            }
                        },false);
                        t.execute();
                    }

                }catch (Exception ex){
                }
            }
        }).start();

    }

    /**
     * Any active network of any type counts; a null active network gives false.
     */
    public static boolean isOnline(Context c) {
        android.net.ConnectivityManager cm =
                (android.net.ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Looks only at Wi-Fi, so a device connected only through mobile data gets false.
     */
    public static boolean isConnected(Context context){
        android.net.ConnectivityManager cm =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State wifi=null;
        // getNetworkInfo is called twice; the null check on the first result guards the second
        // call's getState.
        if(cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI)!=null)
            wifi=cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI).getState();

        return (wifi!=null && wifi == NetworkInfo.State.CONNECTED);
    }

    public static boolean isURLReachable(Context context,String url) {

        // On the main thread it returns false at once instead of blocking, so callers must run on
        // a background thread to get a real answer.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }

        try {
            URL urll = new URL(url);
            HttpURLConnection urlc = (HttpURLConnection) urll.openConnection();
            urlc.setRequestProperty("User-Agent", "Android Application");
            urlc.setRequestProperty("Connection", "close");
            // Only a 2 s connect timeout is set. An exact 200 counts as reachable, and any other
            // status, a timeout or a bad URL gives false.
            urlc.setConnectTimeout(1000 * 2);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                Log.wtf("Connection", "Success !");

                return true;
            } else {
                return false;
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires Wi-Fi via isConnected, then expects a 204 with a zero-length body from a fixed
     * check endpoint. A captive portal or proxy that answers with a page gives false. It does
     * blocking I/O, so it must not run on the main thread.
     */
    public static boolean hasInternetAccess(Context context) {
        if (isConnected(context)) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == 204 &&
                        urlc.getContentLength() == 0);
            } catch (IOException e) {
                Log.e(TAG, "Error checking internet connection", e);
            }
        } else {
            Log.d(TAG, "No network available!");
        }
        return false;
    }
}
