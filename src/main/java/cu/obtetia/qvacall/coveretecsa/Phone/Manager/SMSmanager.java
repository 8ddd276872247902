/*
 * Classifies incoming SMS messages by sender and body prefix, tags each with a PhoneFeature, shows
 * notifications, stores some of them in a local ORMLite table and can open a popup activity.
 * License replies go to parseLic, which validates them and saves them through LicenseManager2.
 * Background tasks read the system SMS store through ProxyUris.smsProxyUri to recover licenses,
 * collect PAGOxMOVIL messages for a listener, import inbox messages into the table, and fill
 * static counters on StatsActivity. Add and UpdateDbfromlist share one rule: a message is saved
 * only when no stored row has the same date value, so the date acts as the duplicate key.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.SentSmsLoadTask;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.InboxSmsLoadTask;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.PhoneFeature;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Helper.CustomSMSDbHelper;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.StatsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.Saldo2WidgetPrivider;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetAllSaldoPantallaProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.PagoMovilManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.OperationHelper;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.OperationLists;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsLoadListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SMSmanager {

    public int requestNotificationCode=12040;

    /**
     * Tags the SMS in place and reacts to it. storesms matters only in the two Cubacel branches
     * that persist through Add. popup applies after every branch, including senders that match
     * nothing.
     */
    static public void AnalizeSMS(Context context, SMS incoming_sms, boolean popup, boolean storesms){

        // This check runs before the sender chain, so a license reply from any sender is parsed
        // here. If the sender is none of the listed ones, the same body also reaches the
        // "Licresponse " branch below, which tags it QV2WORLD and parses it again.
        if(incoming_sms.getSmsbody().startsWith("Licresponse qvacal ")){

                parseLic(context, incoming_sms.getSmsbody());


        }
        // Senders are compared with equals, so "Cubacel" and "CUBACEL" are different senders with
        // separate handling.
        if(incoming_sms.getNumber().equals("Cubacel")){
            if(incoming_sms.getSmsbody().startsWith("Usted ha recibido")){
                incoming_sms.setEnums(PhoneFeature.ETECSARECIBESALDO);
                // Received-balance messages raise the donation notification only when storesms is
                // set and the preference allows it. They are then saved through Add, which may
                // also refresh the stored balance.
                if(storesms){
                    if(Preferences.show_donacition_notification(context)){
                        NotificationHelper.showDonationNotification(context,incoming_sms);
                    }
                    Add(context, incoming_sms);
                }
            }
            else if(incoming_sms.getSmsbody().startsWith("Usted ha cancelado la transferencia")){

                incoming_sms.setEnums(PhoneFeature.ETCESACANCELASTE);

            }
            else if(incoming_sms.getSmsbody().startsWith("Usted ha transferido")){

                incoming_sms.setEnums(PhoneFeature.ETECSADONASTESALDO);
                if(storesms){

                    Add(context, incoming_sms);
                }

            }
            else if(incoming_sms.getSmsbody().startsWith("ETECSA informa:")){
                incoming_sms.setEnums(PhoneFeature.ETECSAINFORMA);
            }
            else if(incoming_sms.getSmsbody().startsWith("Ha comprado un paquete de ")){
                incoming_sms.setEnums(PhoneFeature.BOLSANAUTA);
            }else if(incoming_sms.getSmsbody().startsWith("Usted ha comprado un plan de ")){
                String[] msgext = SmsCubacelParsel.extractPlan(incoming_sms.getSmsbody());
                if(msgext!=null){
                    int datamin = msgext.length;
                }

            }
        } else   if(incoming_sms.getNumber().equals("CUBACEL")){
            if(incoming_sms.getSmsbody().startsWith("Consumio todos los SMS")){

                NotificationHelper.showPlanEndNotification(context,"Estado del plan min","Su plan de SMS acabo.","sms");

            } else if(incoming_sms.getSmsbody().startsWith("Consumio todos los MIN")){
                NotificationHelper.showPlanEndNotification(context,"Estado del plan min","Su plan de minutos acabo.","min");

            } else if(incoming_sms.getSmsbody().startsWith("ETECSA informa:")){

                // substring(16) drops the 16 characters of "ETECSA informa: ", including the
                // trailing space, and passes only the message text to the notification.
                NotificationHelper.showInformNotification(context, incoming_sms.getSmsbody().substring(16));
            }
        }else if(incoming_sms.getNumber().equals("Cubadebate")){
            incoming_sms.setEnums(PhoneFeature.CUBADEBATE);
        }else if(incoming_sms.getNumber().endsWith("obtetia")){


        }else if(incoming_sms.getNumber().equals("8888")){
            incoming_sms.setEnums(PhoneFeature.ENTUMOVIL);
            incoming_sms.setName(context.getResources().getString(R.string.activity_entumovil));

        }else if(incoming_sms.getNumber().equals("PAGOxMOVIL")){
            // The notification checks and the operation update below have separate switches, so a
            // PAGOxMOVIL message can trigger both, either or neither.
            if(Preferences.getPagoxmovil()){
                if(incoming_sms.getSmsbody().startsWith("Usted se ha autenticado en la plataforma")){
                    NotificationHelper.showMobileBankingNotification(context,PagoMovilManager.extractBanc(incoming_sms.getSmsbody()));
                }else if(incoming_sms.getSmsbody().startsWith("Se ha realizado una transferencia a la cuenta ") && Preferences.pagoxmovil_transferencia_dest()){
                    String[] data = PagoMovilManager.extractTransfNotificationDestinatario(incoming_sms.getSmsbody());
                    // The extractor must return exactly three fields. Any other length skips the
                    // transfer notification without logging.
                    if(data.length==3){
                        NotificationHelper.showTransferNotification(context,data[0],data[1],data[2]);
                    }
                }
            }
            if(Preferences.isTranfermovilEnable(context)) {
                // The operation list is read, changed in place by smsToOperations, then written
                // back. The write sits after the catch, so the list is saved even when the parse
                // throws partway.
                OperationLists op = Preferences.getOperations(context);
                try {
                    OperationHelper.smsToOperations(incoming_sms, 0, op);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Preferences.setOperation(context, op);
            }


        } else  if(incoming_sms.getSmsbody().startsWith("Licresponse ")){

            incoming_sms.setEnums(PhoneFeature.QV2WORLD);
            parseLic(context, incoming_sms.getSmsbody());

        }
          if(popup){
        LaunchPopup(context, incoming_sms);
         }


    }
    /**
     * Uses onlysms=false, so the message is expected to begin with the 19-character prefix.
     */
    public static boolean parseLic(Context context, String message){
        return  parseLic( context,  message, false);
    }
    /**
     * Returns false only when LicenseManager2 rejects the extracted text. A valid license returns
     * true whether or not it was saved.
     */
    public static boolean parseLic(Context context, String message, boolean onlysms){



        String imeistring="";
        String ts="" + message;

        // "||-||" ends the license payload, and without it everything after the prefix is used.
        // Example: "Licresponse qvacal ABC||-||x" gives indexlic 22, so substring(19, 22) yields
        // "ABC".
        int indexlic = message.indexOf("||-||");

        if( indexlic == -1 ){
            indexlic = message.length();
        }



        // In onlysms mode the delimiter is ignored and the whole message is taken. The prefix
        // check below then strips the prefix if it is present.
        if(onlysms){
            imeistring = message;
        }else{

            // skip the 19-character "Licresponse qvacal " prefix
            imeistring = message.substring(19, indexlic);
        }


        if(imeistring.startsWith("Licresponse qvacal ")){
            imeistring= imeistring.substring("Licresponse qvacal ".length());
        }

        if (LicenseManager2.validateLicense(  context ,imeistring)) {



            // A new license is saved only when none is active or the current one has expired. A
            // valid reply that arrives while a license is active changes nothing, but still
            // returns true.
            if( ( !LicenseManager2.isLicensed( context ) )||  LicenseManager2.isExpired( context ) ){
                //NOT LICENSED
                NotificationHelper.showPendingPrompt( context );

                // generateFileLic runs whatever saveLicense returns.
                boolean isSavedSuccess = LicenseManager2.saveLicense( context , "qvacal" , imeistring  );
                Utils.generateFileLic(imeistring);
            }

        }else
            return false;



        return true;
    }

    /**
     * Starts InboxSmsLoadTask with the given features. When it reports a non-empty list,
     * UpdateDbfromlist stores the messages not yet in the table.
     */
    public static void ExtracFromSMSSytemandUpdateDb(final Context context, ArrayList<PhoneFeature> fearterys){

        InboxSmsLoadTask is = new InboxSmsLoadTask(context, new SmsLoadListener() {

            @Override
            public void loadComplete(List<SMS> list) {
                if(list.size()!=0)
                    UpdateDbfromlist(context, list);




            }
        },20000,fearterys);
        is.execute();

    }
    /**
     * Scans the SMS store for license and renewal replies, newest first, and passes each body to
     * parseLic with its default onlysms=false. Each accepted body shows a toast. The task returns
     * null and has no onPostExecute, so all its effects happen inside doInBackground.
     */
    public static void ExtracFromSMSSytemandTolic(final Activity context, ArrayList<PhoneFeature> fearterys){

         AsyncTask<Void,Void,List<SMS>> as = new AsyncTask<Void, Void, List<SMS>>() {
        @Override
        protected List<SMS> doInBackground(Void... params) {


        List<SMS> list = new ArrayList<SMS>();

        Cursor c = null;
        try {
            // In SQL, AND binds tighter than OR, so "type == 1" restricts only the "Renresponse %"
            // term.
            c = context.getContentResolver().query(ProxyUris.smsProxyUri, new String[]{"date", "body", "type"}, "body LIKE \"Licresponse %\" OR body LIKE \"Renresponse %\" AND type == 1" , null, "date DESC");
            if (c != null)
                if (c.moveToFirst()) {
                    do {

                        String body = c.getString(c.getColumnIndex("body"));

                       boolean valid=    SMSmanager.parseLic( context, body);
                       if(valid){
                            // doInBackground runs off the main thread, so the toast is posted to
                            // the UI thread through the Activity.
                            context.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    Utils.shownToast(context ,"Licencia aceptada.");

                                }
                            });

                        }
                    } while (c.moveToNext());
                }

        } catch (Exception ex) {
            Log.d("", "ERROR: " + ex.toString());

        } finally {
            if (c != null) c.close();

            return null;
        }

        }
        }.execute();

    }
    /**
     * Loads incoming PAGOxMOVIL messages, optionally only those newer than lastquerry. The list
     * reaches the listener in onPostExecute, which AsyncTask runs on the main thread.
     */
    public static void ExtracFromSMSSytemTranfermovil(final Activity context, final Long lastquerry, final SmsLoadListener listener) {

        AsyncTask<Void,Void,List<SMS>> as = new AsyncTask<Void, Void, List<SMS>>() {
            @Override
            protected List<SMS> doInBackground(Void... params) {
                List<SMS> listSms =  new ArrayList<SMS>();
                Cursor c = null;



                String where;
                // A null lastquerry loads the whole history. Otherwise the timestamp is appended
                // as a numeric comparison on the date column.
                if(lastquerry!=null){
                    where="address LIKE '%PAGOxMOVIL%' AND type == 1 AND date > "+String.valueOf(lastquerry);
                }else {
                    where= "address LIKE '%PAGOxMOVIL%' AND type == 1";
                }
                try {
                    c = context.getContentResolver().query(ProxyUris.smsProxyUri, new String[]{"date", "body", "type"}, where , null, "date DESC");
                    if (c != null)
                        if (c.moveToFirst()) {
                            do {

                                String date = c.getString(c.getColumnIndex("date"));
                                String body = c.getString(c.getColumnIndex("body"));
                                // Only date and body are copied, so these SMS objects carry no
                                // number, type or feature.
                                SMS sms = new SMS();
                                sms.setDate(date);
                                sms.setSmsbody(body);
                                listSms.add(sms);

                            } while (c.moveToNext());
                        }

                } catch (Exception ex) {
                    Log.d("", "ERROR: " + ex.toString());

                } finally {
                    if (c != null) c.close();


                    // Returning inside finally hands back whatever was collected, even if the
                    // cursor failed partway. The exception is only logged.
                    return listSms;
                }

            }


            @Override
            protected void onPostExecute( List<SMS> listSms) {
                super.onPostExecute(listSms);

                if (listener != null) {
                    listener.loadComplete(listSms);
                }
            }
        }.execute();

    }

    /**
     * Loads sent messages and recounts the static counters on StatsActivity. The counters are
     * reset only when the list is non-empty, so an empty load leaves the previous values in place.
     */
    public static void ExtracFromSMSSytemALL(final Context context){

        SentSmsLoadTask is = new SentSmsLoadTask(context, new SmsLoadListener() {

            @Override
            public void loadComplete(List<SMS> listSms) {
                if(listSms.size()!=0){
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    StatsActivity.internationalSmsCount = 0;
                    StatsActivity.normalSmsCount = 0;
                    StatsActivity.freeSmsCount = 0;
                    StatsActivity.entuMovilSmsCount = 0;
                    Iterator<SMS> iter = listSms.iterator();
                    while (iter.hasNext()) {
                        SMS sms = (SMS)iter.next();
                         // Classification order: "8888" counts as international; "2266", "4222"
                         // and "8000" count as entuMovil; "+" numbers are parsed with CU as the
                         // default region. Example: "+34…" parses to country code 34, which is not
                         // 53, so it counts as normal and skips the next check.
                         if (sms.getNumber().equalsIgnoreCase("8888")) {
                            StatsActivity.internationalSmsCount++;
                        } else {
                            if ((sms.getNumber().equalsIgnoreCase("2266")) || (sms.getNumber().equalsIgnoreCase("4222")) || (sms.getNumber().equalsIgnoreCase("8000")))
                            {
                                StatsActivity.entuMovilSmsCount++;
                            }

                             else {
                                boolean valid = true;
                                if (sms.getNumber().startsWith("+")) {
                                    try {
                                        Phonenumber.PhoneNumber number = phoneUtil.parse(sms.getNumber(), "CU");

                                        if ((number.hasCountryCode()) && (number.getCountryCode() != 53)) {
                                            valid = false;
                                            StatsActivity.normalSmsCount += 1;
                                        }
                                    }
                                    catch (NumberParseException e) {
                                        // A number that fails to parse keeps valid true and falls
                                        // through to the isInvalidNumber check.
                                        e.printStackTrace();
                                    }
                                }
                                if (valid) {
                                    // Numbers that reach here go to normalSmsCount when
                                    // isInvalidNumber flags them, otherwise to freeSmsCount.
                                    if (PhoneNumbers.isInvalidNumber(sms.getNumber())) {
                                        StatsActivity.normalSmsCount += 1;
                                    }
                                    else {
                                        StatsActivity.freeSmsCount += 1;
                                    }
                                }
                            }
                        }
                    }

                    // receivedSmsCount is set to the size of the sent-message list, including
                    // messages counted in every category above.
                    StatsActivity.receivedSmsCount = listSms.size();
                }
            }
        },20000);
        is.execute();
    }
    /**
     * The caller's SMS object is changed when body preview is off. The message reaches the
     * activity through the static Utils.lastincoming, not the Intent, whose bundle carries only
     * the type.
     */
    public static void LaunchPopup(Context context, SMS incoming){
        if(!Preferences.isPopUpSMSbody(context)){
            incoming.setSmsbody("Contenido Oculto");
        }
        Utils.lastincoming=incoming;
        Bundle b=new Bundle();
        b.putString("type", "sms");
        Intent launchIntent = new Intent(context, WidgetReciverEventActivity.class);
        launchIntent.setAction(WidgetReciverEventActivity.SMS_POPUP_ACTION);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for example
        // when this is called from a receiver.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        launchIntent.putExtras(b);
        context.startActivity(launchIntent);
    }
    /**
     * For each message, looks up rows with the same date and creates the message only when none
     * exists. The inner number is parsed before insert.
     */
    public static  void UpdateDbfromlist(Context context, List<SMS>  listSms){
        try
        {
            CustomSMSDbHelper databaseHelper = new CustomSMSDbHelper(context);
            Dao<SMS, Integer> dao = databaseHelper.getSMSDao();


            QueryBuilder<SMS, Integer> queryBuilder =
                    databaseHelper.getSMSDao().queryBuilder();

            String colDate = "date";


            Iterator<SMS> iter = listSms.iterator();
            while (iter.hasNext()) {
                SMS g = (SMS)iter.next();
                queryBuilder.where().eq(colDate, g.getDate());
                PreparedQuery<SMS> queryf = queryBuilder.prepare();

                // store only messages not already saved with the same date
                List<SMS> resultf =  databaseHelper.getSMSDao().query(queryf);
                if (resultf.isEmpty()) {


                    // The null check covers the whole if/else. Every feature other than
                    // ETECSADONASTESALDO goes through parseRecive, and inner_number is set only
                    // when the parser returns exactly two entries, taking the second.
                    if(g.getSmsbody()!=null)
                        if(g.getEnums() == PhoneFeature.ETECSADONASTESALDO){
                            String[] data = SmsCubacelParsel.parseSend(g.getSmsbody());
                            if(data!=null){
                                if(data.length==2){
                                    g.setInner_number(data[1]);
                                }
                            }
                        }else {
                            String[] data = SmsCubacelParsel.parseRecive(g.getSmsbody());
                            if(data!=null){
                                if(data.length==2){
                                    g.setInner_number(data[1]);
                                }
                            }
                        }
                    dao.create(g);



                }



            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads every row just to test the count. A query failure also returns false, so errors look
     * like a non-empty table.
     */
    public static  boolean isEmptyDb(Context context) {


        try {
            CustomSMSDbHelper databaseHelper = new CustomSMSDbHelper(context);


            List<SMS> result = databaseHelper.getSMSDao().queryForAll();
            boolean empty = result.size() == 0;
            databaseHelper.close();
            if(empty){
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    static public List<SMS> GetStats(Context context){

        return GetStats( context, null);
    }
    /**
     * A non-null inner filters on inner_number with no ordering. A null inner returns all rows,
     * newest date first.
     */
    static public List<SMS> GetStats(Context context, String inner){

        List<SMS> result = new ArrayList<SMS>();


        try {
           CustomSMSDbHelper databaseHelper = new CustomSMSDbHelper(context);

            QueryBuilder<SMS, Integer> queryBuilder =
                    databaseHelper.getSMSDao().queryBuilder();

            if(inner!=null)
            queryBuilder.where().eq("inner_number", inner);
            else
            queryBuilder.orderBy("date",false);

           // On SQLException the method returns the empty list created above.
           result =  databaseHelper.getSMSDao().query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }



   return  result;

    }
    /**
     * Sets inner_number, updates the stored balance and widgets when the body matches, then
     * inserts the message unless its date is already stored. Only SQLException is caught, so other
     * exceptions propagate to the caller.
     */
    static public void Add(Context context, SMS sms){

        try {

            // This null check guards only the if/else-if pair. The extraction below still runs
            // when the body is null.
            if(sms.getSmsbody()!=null)
            if(sms.getEnums() == PhoneFeature.ETECSADONASTESALDO){
                String[] data = SmsCubacelParsel.parseSend(sms.getSmsbody());
                if(data!=null){
                    if(data.length==2){
                        sms.setInner_number(data[1]);
                    }
                }
            }else if(sms.getEnums() == PhoneFeature.ETECSARECIBESALDO){
                String[] data = SmsCubacelParsel.parseRecive(sms.getSmsbody());
                if(data!=null){
                    if(data.length==2){
                        sms.setInner_number(data[1]);
                    }
                }
            }


            // The extractor's result is read at indexes 0 to 2, so a non-null result needs at
            // least three entries. Long.parseLong needs a numeric date string, and a
            // NumberFormatException here escapes to the caller.
            String[] data = SmsCubacelParsel.extractMoneyTransfData(sms.getSmsbody());
            if(data != null ){
                Preferences.setSaldo(context, "$"+data[0]);
                Preferences.setSaldoVenceFecha(context, data[1]);
                Preferences.setSaldoVenceFinalFecha  (context, data[2]);
                Preferences.setSaldoFecha(context, Long.parseLong(sms.getDate()));
                // Both widget providers are notified after all four preferences are written, so
                // widgets read a consistent balance.
                Saldo2WidgetPrivider.notifyDatasetChanged(context);
                WidgetAllSaldoPantallaProvider.notifyDatasetChanged(context);
            }
            CustomSMSDbHelper databaseHelper = new CustomSMSDbHelper(context);
            Dao<SMS, Integer> dao = databaseHelper.getSMSDao();


            QueryBuilder<SMS, Integer> queryBuilder =
                    databaseHelper.getSMSDao().queryBuilder();

            String colDate = "date";
            queryBuilder.where().eq(colDate, sms.getDate());
            PreparedQuery<SMS> queryf = queryBuilder.prepare();

            // store only if no message with the same date is saved yet
            List<SMS> resultf =  databaseHelper.getSMSDao().query(queryf);
            // The balance update above has already run, so a duplicate message still refreshes
            // preferences and widgets but is not inserted again.
            if (resultf.isEmpty()) {

                dao.create(sms);



            }



        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
