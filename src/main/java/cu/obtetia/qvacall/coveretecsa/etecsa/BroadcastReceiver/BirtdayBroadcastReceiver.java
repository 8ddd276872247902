/*
 * Turns a scheduled broadcast into one reminder notification per upcoming birthday in the
 * database. onReceive reads three Preferences values (enabled flag, day window, night permission),
 * calls getItems to load and filter Birthday rows, and posts a notification for each one. Contacts
 * with a number also get call and SMS actions. After posting, it marks the run complete in
 * Preferences. If the reminder is disabled, blocked by the hour check, or showCumpleNotification
 * returns false, it cancels the birthday alarm instead.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.notifications.ConnectionNotifier;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers.BirthdayHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirtdayBroadcastReceiver extends BroadcastReceiver {

	public static String BIRTDAY_ACTION = "birtday_reference_action";
    public int requestNotificationCode = 10040;

	@Override
	public void onReceive(Context context, Intent intent) {

		boolean alarm_status = Preferences.isBirtdayNOtificationActive(context);
		int days = Preferences.daysBirtdayNOtificationActive(context);
		boolean alarm_nocturnal = Preferences.isBirtdayNOCT(context);

		// When night alerts are off, a broadcast before 08:00 (HOUR_OF_DAY 0 to 7) counts as
		// disabled, so it reaches the else branch and cancels the alarm rather than just skipping
		// this run.
		if (!alarm_nocturnal){
			Calendar c = Calendar.getInstance();
			if (c.get(Calendar.HOUR_OF_DAY) < 8){
				alarm_status = false;
			}
		}

		if (alarm_status && Preferences.showCumpleNotification(context)){

			for (Birthday b: getItems(context, days)) {

                if (b == null) continue;

                // Zero days left gives " hoy", otherwise the count is shown, e.g. 3 days left
                // gives " en 3 días.".
                String tickerText = "Cumpleaños de " + b.getContactName() + (b.getDayLeft() == 0 ? " hoy"
                        : " en " + b.getDayLeft() + (b.getDayLeft() == 1 ? "día" : " días."));

                // Create NotificationBuilder
                NotificationCompat.Builder builder = ConnectionNotifier.createBuilder(context, "birs");

                // Set required fields, including the small icon, the
                // notification title, and text.
                builder.setSmallIcon(R.drawable.ic_stat_qvacall)
                        .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                        .setContentTitle("Recordatorio")
                        .setContentText(tickerText)
                        .setTicker("Cumpleaños " + b.getContactName())
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

                builder.setCategory("Cumpleaños");



                // Auto-hide the notification once it is touched.
                builder.setAutoCancel(true);

                // The type, contact name and number travel as extras on the intent fired when the
                // notification body is tapped.
                Bundle data = new Bundle();
                data.putString("type", "cumple");
                data.putString("contactName", b.getContactName());
                data.putString("number", b.getNumber());


                Intent intent1 = new Intent(context, WidgetReciverEventActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtras(data);
                intent1.setAction(BIRTDAY_ACTION);

                // Call and SMS actions need a number, so a contact without one gets only the tap
                // action.
                if (b.getNumber() != null) {
                    PendingIntent PendingIntentcallOption = Utils.getCallOptionPendingIntent(context, b.getNumber());
                    PendingIntent PendingIntentsmsOption = Utils.getSMSOptionPendingIntent(context, b.getNumber());

                    builder.addAction(R.drawable.ic_call_contact, "Llamar", PendingIntentcallOption);
                    builder.addAction(R.drawable.ic_sms, "Mensaje", PendingIntentsmsOption);

                }


                // Create different requestCode for NotificationManage to send
                // different pendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, b.getId(), intent1, PendingIntent.FLAG_CANCEL_CURRENT);


                builder.setContentIntent(pendingIntent);

                // Create the notification and notify
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The row id is both the notification id and the request code of the tap intent,
                // so each birthday keeps its own notification; FLAG_CANCEL_CURRENT replaces an
                // earlier intent with the same id.
                notificationManager.notify(b.getId(),builder.build());

            }

			Preferences.setNotificationComplete(context);

		}else{

			Utils.CancelBirthdayAlarm(context);
		}
	}

/**
 * Loads every Birthday row, recomputes its days left, and keeps rows with fewer than days
 * remaining whose descartado field is "0"; e.g. days = 3 keeps rows 0, 1 or 2 days away. On
 * SQLException the trace is printed and whatever was collected is returned; the helper is closed
 * either way.
 */
public List<Birthday> getItems(Context context,int days) {

    Calendar calendar = Calendar.getInstance();
    List<Birthday> composedList = new ArrayList<>();
    BirthdayHelper helper = new BirthdayHelper(context);

    try {

        List<Birthday> forecasts = helper.getDao().queryForAll();

        for (Birthday b : forecasts) {
            b.computeLeftTime();

            if (b.getDayLeft() < days && b.getDescartado().equals("0")) composedList.add(b);

        }
    } catch (SQLException e) {
        e.printStackTrace();
    }
    helper.close();
    return composedList;

}

}
