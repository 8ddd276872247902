/*
 * Builds the quick-action buttons of home-screen widgets from per-widget settings saved in the
 * "WidgetPrefs" shared preferences. onUpdate runs updateFreeWidget for each widget id. That method
 * reads the label, icon and command stored for the id, then uses setButtonColor to tint the button
 * and createFreeIntent to attach its click action. The command string drives both choices: it
 * picks the background colour, and it decides whether a tap dials a number or opens
 * WidgetReciverEventActivity with that command as the action.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class WidgetFreeProvider extends AppWidgetProvider
{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Runs once per update batch, before any widget in it is drawn.
		Preferences.Init(context);

		// Each id the system passes is redrawn on its own, and an empty array leaves every widget
		// untouched.
		for(int i =0; i < appWidgetIds.length; i++)
 		{
			updateFreeWidget(context, appWidgetManager, appWidgetIds[i]);

		}
	}

    public static void updateFreeWidget(Context context, AppWidgetManager appWidgetManager,
				int appWidgetId){
        // Settings are stored per widget under keys ending in the widget id, so id 42 reads
        // "text_42", "icon_42" and "type_42". Missing keys give a null text, icon 0 and a null
        // command.
        SharedPreferences wprefs =
            context.getSharedPreferences("WidgetPrefs",
                                         Context.MODE_PRIVATE);

        String widgetText = wprefs.getString("text_" + appWidgetId, null);
        int widgetIconImg = wprefs.getInt("icon_" + appWidgetId, 0);
        String widgetCodeUssd = wprefs.getString("type_" + appWidgetId, null);

				RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
																									R.layout.widget_saldo);

				// The widget is drawn from this button layout, filled below with the stored icon,
				// label and command.
				RemoteViews btnRecarga = new RemoteViews(context.getPackageName(),
		                                               R.layout.widget_recarga);

		btnRecarga.setImageViewResource(R.id.btn_quick_img, widgetIconImg);
		btnRecarga.setTextViewText(R.id.btn_quick_text, widgetText);

		// A null or unknown command makes createFreeIntent return null, so null is passed as the
		// click intent.
		btnRecarga.setOnClickPendingIntent(R.id.btn_quick,
				createFreeIntent(context, widgetCodeUssd));

		setButtonColor(context, btnRecarga, widgetCodeUssd);


				// Pushes the filled views to the widget, and none of the settings above reach the
				// screen without this call.
				appWidgetManager.updateAppWidget(appWidgetId, btnRecarga);
    }

	/**
	 * The switch matches exact, case-sensitive strings, and a null or unlisted command keeps the
	 * layout's own background. Several commands share a colour: "...2266" and "...106" both get
	 * md_blue_800, and "...103" and "...ofertas" both get md_amber_400.
	 */
	public static void setButtonColor(final Context context, RemoteViews v, String ussd){
		if(ussd == null )
			return;
		switch(ussd) {
			case "cu.obtetia.qvacall.notification.2266":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_blue_800));
				break;
			case "cu.obtetia.qvacall.notification.103":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_amber_400));
				break;
			case "cu.obtetia.qvacall.notification.104":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_blue_400));
				break;
			case "cu.obtetia.qvacall.notification.105":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_red_400));
				break;
			case "cu.obtetia.qvacall.notification.106":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_blue_800));
				break;
			case "cu.obtetia.qvacall.notification.113":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_green_600));
				break;
			case "cu.obtetia.qvacall.notification.ofertas":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_amber_400));
				break;
			case "cu.obtetia.qvacall.notification.tarif":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_blue_400));
				break;
			case "cu.obtetia.qvacall.notification.donde":
				v.setInt(R.id.btn_quick, "setBackgroundColor", context.getResources().getColor(R.color.md_green_600));
				break;
			default:

		}

	}

    /**
     * Matching ignores case. Six commands build an ACTION_CALL to a fixed number, three open
     * WidgetReciverEventActivity with the command as its action, and anything else, including
     * null, yields null.
     */
    public static PendingIntent createFreeIntent(Context context, String command){
			if(command == null)
				return null;

        if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.2266")){
            // Uri.encode leaves digits and '*' as they are, so "*2266" becomes "tel:*2266".
            Uri number = Uri.parse("tel:" +
					Uri.encode("*2266"));
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(number);
            // Every branch uses request code 0 and flags 0. The PendingIntents stay apart only
            // because their intents differ in data or action, which is what the system compares
            // when matching them.
            return PendingIntent.getActivity(context, 0,
                                               intent, 0);
        }

				if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.103")){
					Uri number = Uri.parse("tel:" +
							Uri.encode("103"));
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(number);
					return PendingIntent.getActivity(context, 0,
							intent, 0);
				}

				if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.104")){
					Uri number = Uri.parse("tel:" +
							Uri.encode("104"));
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(number);
					return PendingIntent.getActivity(context, 0,
							intent, 0);
				}

				if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.105")){
					Uri number = Uri.parse("tel:" +
							Uri.encode("105"));
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(number);
					return PendingIntent.getActivity(context, 0,
							intent, 0);
				}

				if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.106")){
					Uri number = Uri.parse("tel:" +
							Uri.encode("106"));
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(number);
					return PendingIntent.getActivity(context, 0,
							intent, 0);
				}

				if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.113")){
					Uri number = Uri.parse("tel:" +
							Uri.encode("113"));
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(number);
					return PendingIntent.getActivity(context, 0,
							intent, 0);
				}

			if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.ofertas")){
				Intent intent = new Intent(context, WidgetReciverEventActivity.class);
				intent.setAction("cu.obtetia.qvacall.notification.ofertas");
				// NEW_TASK is set because the activity is started from the widget rather than from
				// inside an existing activity task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return PendingIntent.getActivity(context, 0,
						intent, 0);
			}

			if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.donde")){
				Intent intent = new Intent(context, WidgetReciverEventActivity.class);
				intent.setAction("cu.obtetia.qvacall.notification.donde");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return PendingIntent.getActivity(context, 0,
						intent, 0);
			}

			if(command.equalsIgnoreCase("cu.obtetia.qvacall.notification.tarif")){
				Intent intent = new Intent(context, WidgetReciverEventActivity.class);
				intent.setAction("cu.obtetia.qvacall.notification.tarif");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return PendingIntent.getActivity(context, 0,
						intent, 0);
			}
        return null;
    }

}
