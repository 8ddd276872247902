/*
 * Builds, posts and cancels the app's status-bar notifications: mobile data on, Wi-Fi
 * auto-disconnect, signal radar, secure/connected/unsafe Wi-Fi, Drive backup and license restore,
 * the permanent quick-action panel, the HTTP server, donations, blocked calls, share reminders,
 * carrier notices, plan end and mobile banking. Most show methods first make sure their channel
 * exists through createDefaultChannel, createSilenceChannel or createServiceChannel. They then
 * build with Notification.Builder on Android O and later, or NotificationCompat.Builder before it,
 * and post under a fixed id so a new post replaces the old one. Buttons are PendingIntents to
 * activities or to NotificationCloseReceiver, which receives the id to cancel as the
 * "notificationId" extra. Two static fields cache the foreground and permanent notifications once
 * built, and Preferences gates which notices may show.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.commands;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.Credential;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.ConnectivityManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SmsCubacelParsel;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.AboutActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.InternetProtectedActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.RadarActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.ShareActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Functions.FunctionEnum;
import cu.obtetia.qvacall.coveretecsa.UI.Functions.FunctionStore;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.AutoUpdateWidgetsFromWebService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.CBWatcherService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.IDMFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.SpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.view.notification.LicenseNotification;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.NotificationCloseReceiver;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;

import java.util.Calendar;

public class NotificationHelper {
    public static String planBolsaActionPrefix = "cu.obtetia.qvacall.notification.remotedialogplanbolsa";
    public static String planInterActionPrefix = "cu.obtetia.qvacall.notification.remotedialogplaninter";
    public static String planBonoActionPrefix = "cu.obtetia.qvacall.notification.remotedialogplanbono";
    public static String updateAction = "cu.obtetia.qvacall.update";
    /**
     * Built by getForegroundNotification on its first call and returned as the same object
     * afterwards; this class assigns it only while it is null, so a later call with another
     * context or layout does not change it.
     */
    public static Notification cachedForegroundNotification ;
    /**
     * Set on the first showPermanentNotification call that passes the preference and license
     * checks; later calls repost and return this object. It stays null until then, so
     * showPermanentNotification can return null.
     */
    public static Notification cachedPermanentNotification ;

    /**
     * Channel ids matter only on Android O and later, where the builders take them and the
     * matching create method must already have run, or the system does not show the post.
     */
    public static String defaultChannelId = "cu.sampledev.apptemplate.CHANNEL_ID";
    public static String silenceChannelId = "cu.sampledev.apptemplate.CHANNEL_SILENCE_ID";
    /**
     * Holds the same string as silenceChannelId, so notifications built for the service channel
     * and for the silence channel land in one system channel.
     */
    public static String serviceChannelId = "cu.sampledev.apptemplate.CHANNEL_SILENCE_ID";

    public static String defaultChannelName = "Sample Notification";
    public static String silenceChannelName = "Rapid Acces";
    public static String serviceChannelName = "Clipboard Services";


    /**
     * Fixed ids passed to notify and cancel; posting again under one id replaces what is shown
     * there, and NotificationCloseReceiver actions carry these values in their "notificationId"
     * extra.
     */
    public static int dataNotificationId = 27511257;
    public static int wifiNotificationId = 25311471;
    public static int driveNotificationId=1754757;
    public static int httpNotificationId=674554357;
    public static int permanentNotificationId=2345675;
    public static int radarNotificationId=2345643;
    public static int wifiSecureNotificationId=9345643;
    public static int driveBackupNotificationId=2715643;
    public static int cbWatcherNotificationId = 654334;
    public static int wifiOffNotificationId = 658964;

    public static String callActionName = "cu.obtetia.qvacall.notification.call";
    public static String rechargeActionName = "cu.obtetia.qvacall.notification.recharge";
    /**
     * Set as the action of the Portal Nauta intents in the Wi-Fi notices, which keeps them apart
     * from the ACTION_VIEW intents that share request code 1234 with the same activity.
     */
    public static String wifiActionName = "cu.obtetia.qvacall.notification.wifi";
    public static String wifiDisconnectActionName = "cu.obtetia.qvacall.notification.wifidisconect";
    public static String balanceActionName = "cu.obtetia.qvacall.notification.saldo";
    public static String smsActionName = "cu.obtetia.qvacall.notification.sms";
    public static String transferActionName = "cu.obtetia.qvacall.notification.transferir";
    public static String resumeActionName = "cu.obtetia.qvacall.notification.resume";
    public static String balanceBolsaActionName = "cu.obtetia.qvacall.notification.saldo_bolsa";
    public static String balanceSmsActionName = "cu.obtetia.qvacall.notification.saldo_sms";
    public static String balanceFriendsActionName = "cu.obtetia.qvacall.notification.saldo_amigos";
    public static String balanceCallActionName = "cu.obtetia.qvacall.notification.saldo_call";
    public static String balanceBonoActionName = "cu.obtetia.qvacall.notification.saldo_bono";

    /**
     * showPlanEndNotification sets planSmsActionName for type "sms" and planMinActionName for type
     * "min" on the intent its Opciones button sends.
     */
    public static String planSmsActionName = "cu.obtetia.qvacall.notification.remotedialogplansms";
    public static String planMinActionName = "cu.obtetia.qvacall.notification.remotedialogplanmin";
    public static String planMainActionName = "cu.obtetia.qvacall.notification.remotedialogplanmain";


    /**
     * Shows or removes the ongoing mobile-data notice and records the result with
     * Preferences.setDataNotificationActiveStatus. datanot_on forces it on when the status-bar
     * preference is off, and disconnet_dialog removes it whatever the other inputs. Example:
     * preference off, datanot_on false, disconnet_dialog false takes the cancel branch and stores
     * false; preference off, datanot_on true, disconnet_dialog false takes the show branch and
     * stores true.
     */
    public static void showDataNotification(Context context, String apn_name, boolean datanot_on, boolean disconnet_dialog){

        if( (!Preferences.shownotificationnotification_on_statisbar(context) && !datanot_on) || disconnet_dialog ){
            cancelNotification(context,dataNotificationId);
            Preferences.setDataNotificationActiveStatus(context,false);
        }else{
            NotificationManager mNotifyMgr;
            mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The silence channel is created before building, so the post to silenceChannelId
                // is not dropped on O and later; its low importance keeps the notice quiet.
                createSilenceChannel(context);
                // Cerrar broadcasts to NotificationCloseReceiver with dataNotificationId as the
                // extra. With flags 0 the system hands back an existing PendingIntent whose
                // request code and intent match, keeping its original extras, since extras are not
                // part of the match.
                Intent disintent = new Intent(context, NotificationCloseReceiver.class);
                disintent.putExtra("notificationId",dataNotificationId);
                PendingIntent pendIntent = PendingIntent.getBroadcast(context,0,disintent,0);
                Notification.Action closeAction =
                        new Notification.Action.Builder(R.drawable.ic_close,"Cerrar",pendIntent)
                        .build();
                // Explicit component for the system settings data-usage screen; the notification
                // body opens it. A device whose settings app lacks this activity cannot launch it.
                Intent intentProfile = new Intent();
                intentProfile.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                PendingIntent pdataintent = PendingIntent.getActivity(context,0,intentProfile,PendingIntent.FLAG_UPDATE_CURRENT);
                // apn_name "x" gives the title "Datos conectados.(x)"; a null apn_name gives
                // "Datos conectados." with no parentheses.
                Notification.Builder noBuilder = new Notification.Builder(context,silenceChannelId)
                        .setContentIntent(pdataintent)
                        .setSmallIcon(R.drawable.ic_noti_data_connected)  // required
                        .setContentTitle("Datos conectados."+(apn_name!=null?"("+apn_name+")":""))
                        .setContentText("Desconecte al terminar de usar.")
                        .setOngoing(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setStyle(new Notification.BigTextStyle().bigText("Datos activos"))
                        .addAction(closeAction);

                Notification notyf = noBuilder.build();
                mNotifyMgr.notify(dataNotificationId,notyf);
                Preferences.setDataNotificationActiveStatus(context, true);
            }else{
                NotificationCompat.Builder mBuilder;
                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_noti_data_connected)  // required
                        .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                        .setContentTitle("Datos conectados."+(apn_name!=null?"("+apn_name+")":""))
                        .setContentText("Desconecte al terminar de usar.")
                        .setOngoing(true)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000,1000});
                Intent intentProfile = new Intent();
                intentProfile.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                PendingIntent pdataintent = PendingIntent.getActivity(context,567,intentProfile,0);
                mBuilder.addAction(R.drawable.ic_noti_data_connected,"Uso de datos",pdataintent);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(dataNotificationId, mBuilder.build());
                Preferences.setDataNotificationActiveStatus(context, true);
            }
        }
        if(disconnet_dialog) {
            cancelNotification(context,dataNotificationId);
            Preferences.setDataNotificationActiveStatus(context,false);
        }
    }

    /**
     * Posts the notice that the Wi-Fi auto-disconnect time is up; tapping it opens
     * WifiNautaConnectActivity with the extra close=true. With disconnect_dialog true the notice
     * is posted and then at once cancelled, so nothing remains under wifiNotificationId.
     */
    public static void showWifiAutoDisconnectNotification(Context context, boolean disconnect_dialog){

        NotificationManager mNotifyMgr;
        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("close",true);
        // FLAG_UPDATE_CURRENT writes this intent's extras into any existing matching
        // PendingIntent, so the close=true extra is current on each post.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            Intent disintent = new Intent(context, NotificationCloseReceiver.class);
            disintent.putExtra("notificationId",wifiNotificationId);
            PendingIntent pendIntent = PendingIntent.getBroadcast(context,1,disintent,0);
            Notification.Action closeAction =
                    new Notification.Action.Builder(R.drawable.ic_close,"Cerrar",pendIntent)
                            .build();
            Notification.Builder noBuilder = new Notification.Builder(context,defaultChannelId)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.drawable.ic_signal_wifi_off_black_24dp)  // required
                    .setContentTitle("Auto desconecci\u00f3n activada")
                    .setContentText("Tiempo de autodesconneci\u00f3n completado, presione la notificacion para desloguearse")
                    .setChronometerCountDown(true)
                    .setWhen(6000)
                    .setOngoing(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(new Notification.BigTextStyle().bigText("Tiempo de autodesconneci\u00f3n completado, presione la notificacion para desloguearse"))
                    .addAction(closeAction);
            Notification notyf = noBuilder.build();
            mNotifyMgr.notify(wifiNotificationId,notyf);
        }else{
            // The pre-O build has no close button; the ongoing notice goes away by tapping through
            // to the activity or by cancelNotification with wifiNotificationId.
            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(context)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.drawable.ic_signal_wifi_off_black_24dp)  // required
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle("Autodesconecci\u00f3n activada")
                    .setContentText("Tiempo de autodesconneci\u00f3n completado, presione la notificacion para desloguearse")
                    .setOngoing(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setVibrate(new long[]{1000,1000});
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(wifiNotificationId, mBuilder.build());
        }
        if(disconnect_dialog){
            cancelNotification(context,wifiNotificationId);
        }
    }

    /**
     * Returns a NotificationCompat builder bound to CHANNEL_ID on O and later and one with no
     * channel before; CHANNEL_ID is ignored below O. The caller still has to create the channel
     * with the matching create method before posting.
     */
    public static NotificationCompat.Builder createChannelBuilder(Context context, String CHANNEL_ID){
        NotificationCompat.Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else{
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Posts an ongoing notice suggesting the signal radar; tapping opens RadarActivity, while
     * Cerrar and Ignorar both broadcast to NotificationCloseReceiver with radarNotificationId,
     * Ignorar marked by the action "ignore".
     */
    public static void showRadarNotification(Context context){

        Intent follow_notification = new Intent(context,RadarActivity.class);
        follow_notification.setAction(Intent.ACTION_VIEW);
        follow_notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent follow_notification_pending = PendingIntent.getActivity(context, (int) 1234, follow_notification, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent closeIntent = new Intent(context,NotificationCloseReceiver.class);
        closeIntent.putExtra("notificationId",radarNotificationId);
        PendingIntent pendcloseIntent = PendingIntent.getBroadcast(context,1,closeIntent,0);
        NotificationCompat.Action action =new NotificationCompat.Action(R.drawable.ic_close,"Cerrar",pendcloseIntent);

        Intent ignoreIntent = new Intent(context,NotificationCloseReceiver.class);
        ignoreIntent.putExtra("notificationId",radarNotificationId);
        // The "ignore" action and request code 123 keep this PendingIntent separate from the
        // Cerrar one, which targets the same receiver with the same extra.
        ignoreIntent.setAction("ignore");
        PendingIntent pendignoreIntent = PendingIntent.getBroadcast(context,123,ignoreIntent,0);
        NotificationCompat.Action action2 =new NotificationCompat.Action(R.drawable.ic_close,"Ignorar",pendignoreIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createServiceChannel(context);
        NotificationCompat.Builder builder = createChannelBuilder(context,serviceChannelId);
        // Ongoing together with auto-cancel: the user cannot swipe it away, but a tap on the body
        // opens RadarActivity and removes it.
        builder.setAutoCancel(true);
        builder.setContentIntent(follow_notification_pending);
        builder.setSmallIcon(R.drawable.ic_signal_wifi_3_bar_black_24dp);  // required
        builder.setContentTitle("Radar activado").setContentText("Al parecer usted se est\u00e1 moviendo desea abrir un radar para detectar la intensidad de la se\u00f1al")
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_DEFAULT);
        builder.addAction(action);
        builder.addAction(action2);
        // getSystemService may return null; the post is then skipped rather than throwing.
        if(notificationManager != null){
            notificationManager.notify(radarNotificationId,builder.build());
        }
    }

    /**
     * Posts the secure-Wi-Fi notice under wifiSecureNotificationId, the id also used by
     * showWifiConnectedNotification and showWifiUnsafeNotification, so only the latest of the
     * three shows. A non-null credential travels as username and password extras to
     * InternetProtectedActivity through both the tap/Loguearse intent and the Portal Nauta intent.
     */
    public static void showWifiSecureNotification(Context context, Credential credential){
        Intent follow_notification = new Intent(context,InternetProtectedActivity.class);
        if(credential != null){
            follow_notification.putExtra("username",credential.getUsername());
            follow_notification.putExtra("password",credential.getPass());
        }
        follow_notification.setAction(Intent.ACTION_VIEW);
        follow_notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent follow_notification_pending = PendingIntent.getActivity(context, (int) 1234, follow_notification, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_signal_wifi_3_bar_black_24dp,"Loguearse",
                follow_notification_pending);

        Intent portal_follow_notification = new Intent(context,InternetProtectedActivity.class);
        if(credential != null){
            portal_follow_notification.putExtra("username",credential.getUsername());
            portal_follow_notification.putExtra("password",credential.getPass());
        }
        portal_follow_notification.setAction(wifiActionName);
        portal_follow_notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same activity and request code 1234 as the tap intent; the two stay distinct
        // PendingIntents because their actions differ (ACTION_VIEW versus wifiActionName), and
        // FLAG_UPDATE_CURRENT puts the current credential extras into each.
        PendingIntent portal_follow_notification_pending = PendingIntent.getActivity(context, (int) 1234, portal_follow_notification, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action2 = new NotificationCompat.Action(R.drawable.ic_signal_wifi_3_bar_black_24dp,"Portal Nauta",
                portal_follow_notification_pending);

        Intent wifiOffIntent = new Intent(context,NotificationCloseReceiver.class);
        wifiOffIntent.putExtra("notificationId",wifiSecureNotificationId);
        // Apagar Wifi broadcasts the action "wifioff" with wifiSecureNotificationId, which sets it
        // apart from the Cerrar broadcasts to the same receiver that carry no action.
        wifiOffIntent.setAction("wifioff");
        PendingIntent pendwifiOffIntent = PendingIntent.getBroadcast(context,1,wifiOffIntent,0);
        NotificationCompat.Action action3 =new NotificationCompat.Action(R.drawable.ic_close,"Apagar Wifi",pendwifiOffIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createServiceChannel(context);
        NotificationCompat.Builder builder = createChannelBuilder(context,serviceChannelId);
        builder.setAutoCancel(true);
        builder.setContentIntent(follow_notification_pending);
        builder.setSmallIcon(R.drawable.ic_signal_wifi_3_bar_black_24dp);  // required
        // With only-alert-once, reposting under the same id while the notice is still showing
        // updates it without sound or vibration.
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle("Wifi Segura detectada").setContentText("Al parecer usted esta conectado a una wifi marcada como segura o a WIFI ETECSA")
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_LOW)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Al parecer usted esta conectado a una wifi marcada como segura o a WIFI ETECSA"));
        // Buttons appear in the order added: Apagar Wifi, then Portal Nauta when reachable, then
        // Loguearse.
        builder.addAction(action3);
        // ConnectivityManager is the app's own class, not android.net's; reachability of
        // PortalNautaManager.portalBase is checked once while building, and the button set is not
        // revised if it changes afterwards.
        if(ConnectivityManager.isURLReachable(context,PortalNautaManager.portalBase)){
            builder.addAction(action2);
        }
        builder.addAction(action);
        if(notificationManager != null){
            notificationManager.notify(wifiSecureNotificationId,builder.build());
        }
    }

    /**
     * Replaces the secure notice under wifiSecureNotificationId once internet access is confirmed.
     * The tap opens InternetProtectedActivity without credential extras, and CLEAR_TASK with
     * NEW_TASK clears any existing task of that activity before it starts.
     */
    public static void showWifiConnectedNotification(Context context, Credential credential){
        Intent follow_notification = new Intent(context,InternetProtectedActivity.class);
        follow_notification.setAction(Intent.ACTION_VIEW);
        follow_notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent follow_notification_pending = PendingIntent.getActivity(context, (int) 1234, follow_notification, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent closeIntent = new Intent(context, WifiNautaConnectActivity.class);
        closeIntent.putExtra("close",true);
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Cerrar sessión opens WifiNautaConnectActivity with close=true; request code 1234 does
        // not clash with the InternetProtectedActivity intents because the component differs.
        PendingIntent pendcloseIntent = PendingIntent.getActivity(context,(int) 1234,closeIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_signal_wifi_3_bar_black_24dp,"Cerrar sessi\u00f3n",
                pendcloseIntent);


        Intent portal_follow_notification = new Intent(context,InternetProtectedActivity.class);
        if(credential != null){
            portal_follow_notification.putExtra("username",credential.getUsername());
            portal_follow_notification.putExtra("password",credential.getPass());
        }
        portal_follow_notification.setAction(wifiActionName);
        portal_follow_notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent portal_follow_notification_pending = PendingIntent.getActivity(context, (int) 1234, portal_follow_notification, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action2 = new NotificationCompat.Action(R.drawable.ic_signal_wifi_3_bar_black_24dp,"Portal Nauta",
                portal_follow_notification_pending);

        Intent wifiOffIntent = new Intent(context,NotificationCloseReceiver.class);
        wifiOffIntent.putExtra("notificationId",wifiSecureNotificationId);
        wifiOffIntent.setAction("wifioff");
        PendingIntent pendwifiOffIntent = PendingIntent.getBroadcast(context,1,wifiOffIntent,0);
        NotificationCompat.Action action3 =new NotificationCompat.Action(R.drawable.ic_close,"Apagar Wifi",pendwifiOffIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createServiceChannel(context);
        NotificationCompat.Builder builder = createChannelBuilder(context,serviceChannelId);
        builder.setAutoCancel(true);
        builder.setContentIntent(follow_notification_pending);
        builder.setSmallIcon(R.drawable.ic_signal_wifi_3_bar_black_24dp);  // required
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle("Conexi\u00f3n activa detectada").setContentText("Wifi segura con acceso a internet")
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_LOW)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Usted se encuentra en una wifi segura con acceso a internet"));
        // The log-out button is added only when WifiNautaManager.isEmpty() returns false; Apagar
        // Wifi is always added, and Portal Nauta only when the portal is reachable.
        if(!WifiNautaManager.isEmpty()){
            builder.addAction(action);
        }
        builder.addAction(action3);
        if(ConnectivityManager.isURLReachable(context,PortalNautaManager.portalBase)){
            builder.addAction(action2);
        }
        if(notificationManager != null){
            notificationManager.notify(wifiSecureNotificationId,builder.build());
        }
    }

    /**
     * Warns that the current Wi-Fi is not marked secure yet reaches the internet, under the same
     * id as the other two Wi-Fi notices. It has no credentials and no Portal Nauta button, and its
     * tap intent uses request code 1235.
     */
    public static void showWifiUnsafeNotification(Context context){
        Intent follow_notification = new Intent(context,InternetProtectedActivity.class);
        follow_notification.setAction(Intent.ACTION_VIEW);
        follow_notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent follow_notification_pending = PendingIntent.getActivity(context, (int) 1235, follow_notification, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent closeIntent = new Intent(context, WifiNautaConnectActivity.class);
        closeIntent.putExtra("close",true);
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendcloseIntent = PendingIntent.getActivity(context,(int) 1234,closeIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_signal_wifi_3_bar_black_24dp,"Cerrar sessi\u00f3n",
                pendcloseIntent);

        Intent wifiOffIntent = new Intent(context,NotificationCloseReceiver.class);
        wifiOffIntent.putExtra("notificationId",wifiSecureNotificationId);
        wifiOffIntent.setAction("wifioff");
        PendingIntent pendwifiOffIntent = PendingIntent.getBroadcast(context,1,wifiOffIntent,0);
        NotificationCompat.Action action3 =new NotificationCompat.Action(R.drawable.ic_close,"Apagar Wifi",pendwifiOffIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createServiceChannel(context);
        NotificationCompat.Builder builder = createChannelBuilder(context,serviceChannelId);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_signal_wifi_3_bar_black_24dp);  // required
        builder.setContentIntent(follow_notification_pending);
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle("Conexi\u00f3n activa detectada").setContentText("Wifi NO SEGURA!!!! con acceso a internet")
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_LOW)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Usted se encuentra en una wifi NO SEGURA  con acceso a internet, le recomendamos desloguearse si est\u00e1 conectado a trav\u00e9s de Etecsa."));
        if(!WifiNautaManager.isEmpty()) {
            builder.addAction(action);
        }
        builder.addAction(action3);
        if(notificationManager != null){
            notificationManager.notify(wifiSecureNotificationId,builder.build());
        }
    }

    /**
     * Posts a low-priority notice that the Drive backup finished, on the silence channel, so on O
     * and later it shows without sound or vibration; tapping the body does nothing, and Cerrar or
     * a swipe removes it.
     */
    public static void showDriveBackupNotification(Context context){

        Intent closeIntent = new Intent(context, NotificationCloseReceiver.class);
        closeIntent.putExtra("notificationId",driveBackupNotificationId);
        PendingIntent pendcloseIntent = PendingIntent.getBroadcast(context,1,closeIntent,0);
        NotificationCompat.Action action =new NotificationCompat.Action(R.drawable.ic_close,"Cerrar",pendcloseIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createSilenceChannel(context);
        NotificationCompat.Builder builder = createChannelBuilder(context,silenceChannelId);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setSmallIcon(R.drawable.ic_cloud_done_black_24dp);
        builder.setContentTitle("Drive").setContentText("Copia de seguridad en Drive finalizada correctamente")
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_LOW);
        builder.addAction(action);
        if(notificationManager != null){
            notificationManager.notify(driveBackupNotificationId,builder.build());
        }
    }

    /**
     * Tells that a license found in the Drive backup is being restored. Posted under
     * driveNotificationId on the silence channel, like the backup notice.
     */
    public static void notifyLicenseRestore(Context context){

        Intent closeIntent = new Intent(context, NotificationCloseReceiver.class);
        closeIntent.putExtra("notificationId",driveNotificationId);
        // Request code 2 keeps this broadcast a separate PendingIntent from the request-code-1
        // ones to NotificationCloseReceiver; matching ignores extras, so with the same code, no
        // action and flags 0 it would reuse one carrying another notificationId.
        PendingIntent pendcloseIntent = PendingIntent.getBroadcast(context,2,closeIntent,0);
        NotificationCompat.Action action =new NotificationCompat.Action(R.drawable.ic_close,"Cerrar",pendcloseIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createSilenceChannel(context);
        NotificationCompat.Builder builder = createChannelBuilder(context,silenceChannelId);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setSmallIcon(R.drawable.ic_cloud_done_black_24dp);
        builder.setContentTitle("Drive").setContentText("Licencia restaurada desde la copia de seguridad en Drive")
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_LOW);
        builder.addAction(action);
        if(notificationManager != null){
            notificationManager.notify(driveNotificationId,builder.build());
        }
    }

    /**
     * Returns the cached notification for the service channel with the foreground_services layout,
     * building it on the first call. A RemoteViews is created on every call, but only the call
     * that finds the cache null puts it into a notification.
     */
    public static Notification getForegroundNotification(Context context){
        RemoteViews notificationLayout = null;
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P){
            notificationLayout = new RemoteViews(context.getPackageName(), R.layout.foreground_services);
        }else{
            notificationLayout = new RemoteViews(context.getPackageName(), R.layout.foreground_services);
        }
        if(cachedForegroundNotification == null){
            createServiceChannel(context);
            NotificationCompat.Builder builder = createChannelBuilder(context,serviceChannelId);
            // Not auto-cancelled: tapping does not remove it, and there is no content intent, so a
            // tap opens nothing.
            builder.setAutoCancel(false);
            builder.setSmallIcon(R.drawable.ic_stat_qvacall);  // required
            builder.setCustomContentView(notificationLayout);
            cachedForegroundNotification = builder.build();
        }
        return cachedForegroundNotification;
    }

    /**
     * Shows the always-on panel of four quick functions when the permanent preference or
     * permanet_not_on is set and the app is licensed or Utils.test24HorasInstall passes; otherwise
     * it cancels permanentNotificationId. With remove_foreground true it then starts the enabled
     * background services, which cancels permanentNotificationId again, so a panel just posted is
     * removed. It returns the cached notification, null if no panel was ever built.
     */
    public static Notification showPermanentNotification(Context context, boolean permanet_not_on, boolean remove_foreground){
        if((Preferences.shownotificationPerma(context) || permanet_not_on)){

            NotificationManager mNotifyMgr;
            mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean on = false;

            // Unlicensed installs get the panel only while Utils.test24HorasInstall returns true;
            // licensed ones get it whenever the preference check above passed.
            if (!LicenseManager2.isLicensed(context)) {
                if (Utils.test24HorasInstall(context))
                    on = true;
            } else
                on = true;
            if (on) {
                PendingIntent pWidget = PendingIntent.getActivity(context, 9, new Intent(context, WidgetReciverEventActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                //setting intents
                FunctionStore functionStore = FunctionStore.getStoreInstance(context, "com.obtetia.com.function_store" + "notification_key");
                // All five PendingIntents use request code 0 and flags 0, so they are distinct
                // only if their intents differ in action, data, type, component or categories;
                // extras are not compared, and an earlier matching PendingIntent is reused
                // unchanged.
                PendingIntent callIntentSaldo = PendingIntent.getActivity(context, 0, functionStore.getFunctions().get(0).getIntent(context), 0);
                PendingIntent callIntentRecarga = PendingIntent.getActivity(context, 0, functionStore.getFunctions().get(1).getIntent(context), 0);
                PendingIntent callIntentLlamar = PendingIntent.getActivity(context, 0, functionStore.getFunctions().get(2).getIntent(context), 0);
                PendingIntent smsNotIntent = PendingIntent.getActivity(context, 0, functionStore.getFunctions().get(3).getIntent(context), 0);
                PendingIntent menu_app = PendingIntent.getActivity(context, 0, FunctionEnum.MAIN.getIntent(context), 0);

                RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
                // Slot mapping: function 0 fills text1/img1 and btn_saldo, function 1 text2/img2
                // and btn_recarga, function 2 text3/img3 and btn_call, function 3 text4/img4 and
                // btn_sms; btn_app opens FunctionEnum.MAIN.
                remoteView.setTextViewText(R.id.text1, functionStore.getFunctions().get(0).getText());
                remoteView.setTextViewText(R.id.text2, functionStore.getFunctions().get(1).getText());
                remoteView.setTextViewText(R.id.text3, functionStore.getFunctions().get(2).getText());
                remoteView.setTextViewText(R.id.text4, functionStore.getFunctions().get(3).getText());
                remoteView.setImageViewBitmap(R.id.img1, Utils.drawableToBitmap(functionStore.getFunctions().get(0).getDrawable(context)));
                remoteView.setImageViewBitmap(R.id.img2, Utils.drawableToBitmap(functionStore.getFunctions().get(1).getDrawable(context)));
                remoteView.setImageViewBitmap(R.id.img3, Utils.drawableToBitmap(functionStore.getFunctions().get(2).getDrawable(context)));
                remoteView.setImageViewBitmap(R.id.img4, Utils.drawableToBitmap(functionStore.getFunctions().get(3).getDrawable(context)));
                // The panel background is the current theme colour darkened through
                // ColorUtils.darken, read at build time.
                remoteView.setInt(R.id.linear, "setBackgroundColor", ColorUtils.darken(ThemeManager.getThemeColor()));
                remoteView.setOnClickPendingIntent(R.id.btn_saldo, callIntentSaldo);
                remoteView.setOnClickPendingIntent(R.id.btn_recarga, callIntentRecarga);
                remoteView.setOnClickPendingIntent(R.id.btn_call, callIntentLlamar);
                remoteView.setOnClickPendingIntent(R.id.btn_app, menu_app);
                remoteView.setOnClickPendingIntent(R.id.btn_sms, smsNotIntent);

                // The RemoteViews above reaches the notification only here, when the cache is
                // empty; once cachedPermanentNotification is set, new texts, icons or colour are
                // not shown until it is set back to null.
                if(cachedPermanentNotification == null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        createSilenceChannel(context);
                        Notification.Builder mBuilder;
                        // On O and later the silence channel's low importance, not setPriority,
                        // decides how the panel is shown; VISIBILITY_SECRET keeps it off the lock
                        // screen.
                        mBuilder = new Notification.Builder(context, silenceChannelId)
                                .setContentIntent(pWidget)
                                .setSmallIcon(R.drawable.ic_stat_qvacall)
                                .setOngoing(true)
                                .setVisibility(Notification.VISIBILITY_SECRET)
                                .setCustomContentView(remoteView)
                                .setCustomBigContentView(remoteView)
                                .setPriority(Notification.PRIORITY_MAX);
                        cachedPermanentNotification = mBuilder.build();
                    } else {
                        NotificationCompat.Builder mBuilder;
                        mBuilder = new NotificationCompat.Builder(context)
                                .setOngoing(true)
                                .setContent(remoteView)
                                .setContentIntent(pWidget)
                                .setSmallIcon(R.drawable.ic_stat_qvacall)
                                .setVisibility(Notification.VISIBILITY_SECRET)
                                .setPriority(Notification.PRIORITY_HIGH);
                        cachedPermanentNotification = mBuilder.build();
                    }
                }
                // Posts the cached object, so a repeat call reposts the same panel under
                // permanentNotificationId rather than a freshly built one.
                mNotifyMgr.notify(permanentNotificationId, cachedPermanentNotification);
            }else{
                cancelNotification(context,permanentNotificationId);
            }
        }else{
            cancelNotification(context,permanentNotificationId);
        }
        if(remove_foreground){
            // startBackgroundServices cancels the id it receives, so this removes the permanent
            // panel after starting the enabled services.
            startBackgroundServices(context,permanentNotificationId,true);
        }

        return cachedPermanentNotification;
    }

    /**
     * Shows LicenseNotification with argument 1, and only when AboutActivity.checkCopyIntegrity
     * returns true.
     */
    public static void showPendingPrompt(Context context){
        if(AboutActivity.checkCopyIntegrity(context)){
            LicenseNotification.showLicenseNotification(context,1);
        }
    }

    /**
     * Posts an ongoing notice that the HTTP server is running; tapping opens ShareActivity through
     * request code 9. With no close action and setOngoing(true), it goes away only through
     * cancelNotification with httpNotificationId.
     */
    public static void showHttpServerNotification(Context context){
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 9, new Intent(context, ShareActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Intent mainIntent= new Intent(context, ShareActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context,0,mainIntent,0);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            Notification noti = new Notification.Builder(context,defaultChannelId)
                    .setContentTitle("Sevidor http iniciado")
                    .setContentText("Seleccione para abrir la actividad de configuraci\u00f3n")
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build();
            mNotifyMgr.notify(httpNotificationId,noti);
        }else{
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle("Sevidor http iniciado")
                    .setContentText("Seleccione para abrir la actividad de configuraci\u00f3n")
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_DEFAULT);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(httpNotificationId, mBuilder.build());
        }
    }

    /**
     * Parses a received transfer SMS with SmsCubacelParsel.parseRecive, using index 0 as the
     * amount and index 1 as the sender number, and returns without posting when parsing yields
     * null. The text names the contact if ContactLookup finds one, else the number; for example, a
     * result {"5", N} with no contact gives "Recibido 5 CUC de N". It posts under 15400, the id
     * showFacebookShareNotification also uses, so either replaces the other.
     */
    public static void showDonationNotification(Context context,SMS sms){
        ContactPhoneRegistry contactPhoneRegistry = null;
        String contact = "Desconocido";
        String cantidad = "";
        String [] respuesta = SmsCubacelParsel.parseRecive(sms.getSmsbody());
        if(respuesta==null)
            return;
        contactPhoneRegistry = ContactLookup.findContactByNumber(context, respuesta[1]);
        contact = respuesta[1];
        cantidad = respuesta[0];
        if(contactPhoneRegistry != null){
            contact = contactPhoneRegistry.getName();
        }else{
            // Without a saved contact, a registry whose name and number are both the sender's
            // number is built so the {contacto} substitution below still has a value.
            contactPhoneRegistry = new ContactPhoneRegistry();
            contactPhoneRegistry.setName(respuesta[1]);
            contactPhoneRegistry.setNumber(respuesta[1]);
        }
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            Notification.Builder builder = new Notification.Builder(context,defaultChannelId)
                    .setSmallIcon(R.mipmap.ic_transfer_white)
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle("Donaci\u00f3n")
                    .setContentText("Recibido "+cantidad+ " CUC de " + contact)
                    .setTicker("Recibido "+cantidad+ " CUC de " + contact);
            builder.setAutoCancel(true);
            // Llamar uses Utils.getCallOptionPendingIntent for the sender's number.
            builder.addAction(R.drawable.ic_call_contact,"Llamar", Utils.getCallOptionPendingIntent(context,respuesta[1]));
            Intent resp = new Intent(Intent.ACTION_SENDTO);
            // Mensaje opens an SMS composer to the sender, with the number URI-encoded after
            // smsto:. The body is the Preferences.SMSAgrad text with {contacto} replaced by the
            // contact's name, or by the number if the name is null; a template "Gracias
            // {contacto}" for unknown number N gives "Gracias N". The body is put in both
            // EXTRA_TEXT and the sms_body extra.
            resp.setData(Uri.parse("smsto:"+Uri.encode(respuesta[1])));
            String smsBody = Preferences.SMSAgrad(context);
            smsBody = smsBody.replace("{contacto}",contactPhoneRegistry.getName()!=null?contactPhoneRegistry.getName():contactPhoneRegistry.getNumber());
            resp.putExtra(Intent.EXTRA_TEXT, smsBody);
            resp.putExtra("sms_body", smsBody);
            builder.addAction(R.drawable.ic_sms,"Mensaje",PendingIntent.getActivity(context, 0, resp, 0));
            mNotifyMgr.notify(15400, builder.build());
        }else{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_transfer_white)
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle("Donaci\u00f3n")
                    .setContentText("Recibido "+cantidad+ " CUC de " + contact)
                    .setTicker("Recibido "+cantidad+ " CUC de " + contact)
                    .setVibrate(new long[]{1000, 1000});
            builder.setAutoCancel(true);
            builder.addAction(R.drawable.ic_call_contact,"Llamar", Utils.getCallOptionPendingIntent(context,respuesta[1]));
            Intent resp = new Intent(Intent.ACTION_SENDTO);
            resp.setData(Uri.parse("smsto:"+Uri.encode(respuesta[1])));
            String smsBody = Preferences.SMSAgrad(context);
            smsBody = smsBody.replace("{contacto}",contactPhoneRegistry.getName()!=null?contactPhoneRegistry.getName():contactPhoneRegistry.getNumber());
            resp.putExtra(Intent.EXTRA_TEXT, smsBody);
            resp.putExtra("sms_body", smsBody);
            builder.addAction(R.drawable.ic_sms,"Mensaje",PendingIntent.getActivity(context, 0, resp, 0));
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15400, builder.build());
        }

    }

    /**
     * Posts under 15415 plus the last three digits of the number, so each ending gets its own
     * notice and a later block from a number with the same ending replaces the earlier one.
     * Private numbers and numbers whose ending does not parse keep id -23, giving 15392. Example:
     * a number ending in 457 posts under 15872.
     */
    public static void showCallBlockedNotification(Context context,PhoneRegistry phoneRegistry){
        int id = -23;

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String not_msg = "Se bloque\u00f3 una llamada del n\u00famero " + phoneRegistry.getNumber() + ".";

        // The literal "Privado" marks a withheld number; the message then names no number and the
        // id stays at its default.
        if(phoneRegistry.getNumber().equals("Privado")){
            not_msg = "Se bloque\u00f3 una llamada de un n\u00famero Privado";
        }else if(phoneRegistry.getName() != null){
            // substring throws for numbers shorter than three characters and parseInt throws for
            // non-numeric endings; either is caught, so id stays -23 while the message still uses
            // the name.
            try{
                id = Integer.parseInt(phoneRegistry.getNumber().substring(phoneRegistry.getNumber().length()-3));
            }catch (Exception e){e.printStackTrace();}
            not_msg = "Se bloque\u00f3 una llamada de " + phoneRegistry.getName() + ".";
        }else{
            try{
                id = Integer.parseInt(phoneRegistry.getNumber().substring(phoneRegistry.getNumber().length()-3));
            }catch (Exception e){e.printStackTrace();}
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            Notification notyf = new Notification.Builder(context,defaultChannelId)
                    .setSmallIcon(R.drawable.ic_stat_qvacall)  // required
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle("Llamada Bloqueada")
                    .setContentText(not_msg)
                    .setTicker(not_msg)
                    .setAutoCancel(true)
                    .build();
            mNotifyMgr.notify(id+15415,notyf);
        }else{
            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_qvacall)  // required
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle("Llamada Bloqueada")
                    .setContentText(not_msg)
                    .setTicker(not_msg);
            mBuilder.setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id+15415, mBuilder.build());
        }

    }

    /**
     * Posts a share reminder at most once per interval: 7 days (604,800,000 ms) for unlicensed
     * installs and 28 days (2,419,200,000 ms) for licensed ones, counted from the time stored by
     * Preferences.setFacebookShareTime. When lastTime is -1, either returned by getFacebookTime or
     * left there because it threw, the reminder posts at once.
     */
    public static void showFacebookShareNotification(Context context){
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        long lastTime = -1;
        try {
            lastTime = Preferences.getFacebookTime(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(lastTime!=-1){
            long dif = currentTime - lastTime;
            if(!LicenseManager2.isLicensed(context)) {
                // The L suffix makes the product long; 28 * 86400000 as int would exceed
                // 2,147,483,647 and wrap. Example: unlicensed and last shown three days ago gives
                // dif 259,200,000, below 604,800,000, so it returns without posting.
                if (dif < (7 * 86400000L))
                    return;
            }else {
                if (dif < (28 * 86400000L))
                    return;
            }
        }
        try {
            // The time is stored before building, so the interval restarts from this call whether
            // or not the user acts on the reminder.
            Preferences.setFacebookShareTime(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Tapping opens a chooser to share a plain-text link, wrapped in a PendingIntent with
        // request code 9 and FLAG_UPDATE_CURRENT.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.facebook.com/sampleapp");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            Notification noti = new Notification.Builder(context,defaultChannelId)
                    .setSmallIcon(R.drawable.ic_rate)
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable( R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle(context.getResources().getString(R.string.app_rate_tittle))
                    .setContentText(context.getResources().getString(R.string.app_rate))
                    .setContentIntent(PendingIntent.getActivity(context,9, Intent.createChooser(intent,"Compartir con:"),PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 15400 is shared with showDonationNotification, so a share reminder replaces a
            // donation notice still showing, and the other way round.
            notificationManager.notify(15400, noti);
        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_rate)
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable( R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle(context.getResources().getString(R.string.app_rate_tittle))
                    .setContentText(context.getResources().getString(R.string.app_rate))
                    .setContentIntent(PendingIntent.getActivity(context, 9, Intent.createChooser(intent, "Compartir con:"), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setVibrate(new long[]{1000, 1000});
            builder.setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15400, builder.build());
        }
    }

    /**
     * When fromNotification is true, starts each background service whose preference is on, each
     * with the action ACTION_CHANGE_FOREGROUND_SERVICE, then cancels notyId; when false, it does
     * nothing. fromNotification is a boxed Boolean unboxed by the if, so null throws
     * NullPointerException.
     */
    public static void startBackgroundServices(Context context,int notyId,Boolean fromNotification){
        if(fromNotification) {
            if(Preferences.getCBWatcherStatus(context)) {
                Intent serviceIntent = new Intent(context, CBWatcherService.class);
                serviceIntent.setAction("ACTION_CHANGE_FOREGROUND_SERVICE");
                // On O and later startForegroundService is used, and the started service must call
                // startForeground shortly afterwards or the system stops it.
                if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
            if(Preferences.use_floating_window(context)) {
                // The floating window service is started only while its static running flag is
                // false; the other three are sent the intent even if running, where it arrives as
                // another onStartCommand.
                if(!SpecialFloatingWindowService.running) {
                    Intent serviceIntent = new Intent(context, SpecialFloatingWindowService.class);
                    serviceIntent.setAction("ACTION_CHANGE_FOREGROUND_SERVICE");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                }
            }
            if(Preferences.getIDMBackgroundUpdate(context)) {
                Intent serviceIntent = new Intent(context, IDMFloatingWindowService.class);
                serviceIntent.setAction("ACTION_CHANGE_FOREGROUND_SERVICE");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
            if(Preferences.getWidgetBackgroundUpdate(context)) {
                Intent serviceIntent = new Intent(context, AutoUpdateWidgetsFromWebService.class);
                serviceIntent.setAction("ACTION_CHANGE_FOREGROUND_SERVICE");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
            // Cancels the notification the call came from; showPermanentNotification passes
            // permanentNotificationId here.
            cancelNotification(context,notyId);
        }
    }

    /**
     * Removes what is posted under notyId; cancelling an id with nothing posted has no effect.
     */
    public static void cancelNotification(Context context,int notyId){
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(notyId);
    }

    /**
     * Called when new update info from the server has been saved: the update notification (16500)
     * of an earlier check is cancelled, so that only the saved info decides whether one shows.
     */
    public static void onUpdateInfoSaved(Context context){
        cancelNotification(context, 16500);
    }

    /**
     * Posts a carrier notice with not_msg as its text under 15410, so each new notice replaces the
     * previous one; it returns at once when the getshow_informa_notification preference is off.
     */
    public static void showInformNotification(Context context, String not_msg) {
        if (!cu.obtetia.qvacall.coveretecsa.UI.Preferences.getshow_informa_notification())
            return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            Notification noti = new Notification.Builder(context,defaultChannelId)
                    .setSmallIcon(R.mipmap.ic_transfer_white)
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable( R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle("Etecsa informa")
                    .setContentText(not_msg)
                    .setTicker("Etecsa informa")
                    .setAutoCancel(true)
                    .build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15410, noti);
        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_transfer_white)
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle("Etecsa informa")
                    .setContentText(not_msg)
                    .setTicker("Etecsa informa")
                    .setVibrate(new long[]{1000, 1000});
            builder.setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15410, builder.build());
        }
    }

    /**
     * type "sms" or "min" picks the action the Opciones button sends to
     * WidgetReciverEventActivity; any other type leaves the intent without an action. Posted under
     * 15411, so each plan-end notice replaces the last; it returns at once when the plan-end
     * preference is off.
     */
    public static void showPlanEndNotification(Context context, String title, String content, String type){
        if (!cu.obtetia.qvacall.coveretecsa.UI.Preferences.getshow_fin_plan_notification())
            return;
        Intent bolIntent = new Intent(context, WidgetReciverEventActivity.class);
        if(type.equals("sms"))
            bolIntent.setAction(planSmsActionName);
        else if(type.equals("min"))
            bolIntent.setAction(planMinActionName);
        bolIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and flags 0: sms and min intents stay separate through their actions, and
        // a repeat call for the same action reuses the PendingIntent made first.
        PendingIntent recIntent = PendingIntent.getActivity(context, 0, bolIntent, 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            Notification noti= new Notification.Builder(context,defaultChannelId)
                    .setSmallIcon(R.mipmap.ic_transfer_white)
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable( R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .addAction(R.mipmap.ic_saldo, "Opciones", recIntent)
                    .build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15411, noti);
        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_transfer_white)
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(title)
                    .setVibrate(new long[]{1000, 1000});
            builder.setAutoCancel(true);
            builder.addAction(R.mipmap.ic_saldo, "Opciones", recIntent);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15411, builder.build());
        }
    }

    /**
     * Posts an ongoing notice, hidden on the lock screen, that the user is connected to the
     * banking app named appname; it returns when Preferences.pagoxmovilautentica() is false.
     * Desconectar places a call to the fixed code in number through ACTION_CALL, which needs the
     * CALL_PHONE permission when the button is pressed.
     */
    public static void showMobileBankingNotification(Context context,String appname){
        if(!cu.obtetia.qvacall.coveretecsa.UI.Preferences.pagoxmovilautentica())
            return;
        // Uri.encode turns # into %23; left raw, # would start the URI fragment and cut the end
        // off the dialled code.
        Uri number = Uri.parse("tel:" + Uri.encode("*444*70#"));
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(number);
        PendingIntent contactIntent = PendingIntent.getActivity(context,0, callIntent, 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            Notification noti = new Notification.Builder(context,defaultChannelId)
                    .setOngoing(true)
                    .setTicker("Conectado a banca m\u00f3vil")
                    .setContentTitle("Conectado a " + appname)
                    .setContentText("Recuerde desconectarse al finalizar.")
                    .addAction(R.mipmap.ic_saldo,"Desconectar",contactIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_banca_movil)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15611, noti);
        }else {
            // Before O this notice alerts with the default notification sound, high priority and
            // the one-second vibration pattern; on O and later the default channel decides
            // instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setOngoing(true)
                    .setTicker("Conectado a banca m\u00f3vil")
                    .setContentTitle("Conectado a " + appname)
                    .setContentText("Recuerde desconectarse al finalizar.")
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.drawable.ic_banca_movil)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[]{1000, 1000});
            builder.addAction(R.mipmap.ic_saldo, "Desconectar", contactIntent);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15611, builder.build());
        }
    }

    /**
     * Posts a received-transfer notice with amount cantidadp and reference token, under the same
     * preference as the banking notice. Fixed id 15612 means each transfer replaces the one shown;
     * with no content intent or auto-cancel, the user removes it by swiping.
     */
    public static void showTransferNotification(Context context,String name,String cantidadp,String token){
        if (!cu.obtetia.qvacall.coveretecsa.UI.Preferences.pagoxmovilautentica())
            return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            // On O and later vibration follows the default channel, which enables it, rather than
            // this per-notification pattern.
            Notification noti = new Notification.Builder(context,defaultChannelId)
                    .setTicker("Ha recibido una transferencia")
                    .setContentTitle("Conectado a " + name)
                    .setContentText("Cantidad: "+cantidadp+" Trans. "+token)
                    .setSmallIcon(R.drawable.ic_banca_movil)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setVibrate(new long[]{1000, 1000})
                    .build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15612, noti);
        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setTicker("Ha recibido una transferencia")
                    .setContentTitle("Conectado a " + name)
                    .setContentText("Cantidad: " + cantidadp + " Trans. " + token)
                    .setSmallIcon(R.drawable.ic_banca_movil)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[]{1000, 1000});
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(15612, builder.build());
        }
    }

    /**
     * Registers the default channel with default importance, vibration, badge and lights in the
     * set colour. The show methods call it before posting, so it exists when notify runs; for an
     * existing id the system keeps the importance and behaviour settings the channel already has.
     */
    public static void createDefaultChannel(Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel notificationChannel =
                    new NotificationChannel(defaultChannelId,
                            defaultChannelName,NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.parseColor("#e8334a"));
            notificationChannel.setDescription("");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Low importance with no vibration or lights: notifications on this channel show without sound
     * or heads-up on O and later.
     */
    public static void createSilenceChannel(Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel notificationChannel =
                    new NotificationChannel(silenceChannelId,
                            silenceChannelName,NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(false);
            notificationChannel.setDescription("");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Uses the same id string as the silence channel, so this call and createSilenceChannel
     * configure one system channel; both set low importance without vibration or lights, and the
     * name and description shown in settings are those of whichever call ran last.
     */
    public static void createServiceChannel(Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel notificationChannel =
                    new NotificationChannel(serviceChannelId,
                            serviceChannelName,NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(false);
            notificationChannel.setDescription("Servicio para detectar copia de n\u00fameros");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
