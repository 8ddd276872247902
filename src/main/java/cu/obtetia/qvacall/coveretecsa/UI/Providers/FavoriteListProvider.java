/*
 * Drives a home-screen widget showing a favourite-contacts list that FavoriteListService supplies
 * through a RemoteViews adapter. Each redraw measures the widget into one of two size categories
 * and passes it to the service, sets the title and theme tint, and wires the add button and a
 * click template for list items to WidgetReciverEventActivity. Refreshes take two routes:
 * notifyDatasetChanged broadcasts an action that onReceive turns into a reload of every list, and
 * registerThemeRefresh redraws every instance and then triggers that same reload.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.FavoriteListService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

public class FavoriteListProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Preferences.Init(context);
        for (int appWidgetId : appWidgetIds) {
            // Update the widget
            updateWidget(context, appWidgetId, getWidgetSizeCategory(appWidgetManager, appWidgetId));
        }
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("WidgetProvider", "onReceive intent: " + intent);

        // This is the action notifyDatasetChanged broadcasts; it makes the list adapter of every
        // placed instance reload. Any other action goes to the base class, which dispatches
        // onUpdate, onAppWidgetOptionsChanged and the rest.
        if ("cu.obtetia.qvacall.intent.action.ACTION_NOTIFY_DATASET_CHANGED".equals(intent.getAction())) {
            AppWidgetManager am = AppWidgetManager.getInstance(context);
            int[] awIds = am.getAppWidgetIds(new ComponentName(context, FavoriteListProvider.class));
            am.notifyAppWidgetViewDataChanged(awIds, R.id.conversation_list);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.v("TAG", "Changed widget dimensions");
        // Redraw the widget for its new size
        updateWidget(context, appWidgetId, getWidgetSizeCategory(appWidgetManager, appWidgetId));

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    // Returns 1 for a narrow widget (fewer than 4 columns), 0 otherwise
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static int getWidgetSizeCategory(AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        // Get min width.
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // A widget of n columns is at least 70*n-30 wide
        int columns = 2;
        // Finds the smallest columns from 2 up with 70*columns-30 at least minWidth: for minWidth
        // 250 the loop tries 110 and 180, stops at 250, and leaves columns at 4.
        while (((70*columns)-30)<minWidth){
            columns++;
        }
        // So any minWidth up to 250 gives 1, and 251 or more gives 0: 251 passes 250 and stops at
        // 5 columns, and 5-1 is not below 4.
        if ((columns-1)<4){
            return 1;
        }
        else
            return 0;
    }

    /**
     * size_category selects the title, 0 giving "Contactos favoritos" and 1 "Favoritos", and
     * reaches FavoriteListService as the small_widget extra.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void updateWidget(Context context, int appWidgetId, int size_category) {
        Preferences.Init(context);
        Log.v("WidgetProvider", "updateWidget appWidgetId: " + appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.favorite_list_widget);

        Intent serviceIntent = new Intent(context, FavoriteListService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        serviceIntent.putExtra("small_widget",size_category);
        // Extras are ignored when intents are compared, so storing the intent's own URI, widget id
        // included, as its data makes each instance's service intent distinct and stops the host
        // sharing one list adapter between widgets.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(R.id.conversation_list, serviceIntent);
        String title=size_category==0?"Contactos favoritos":"Favoritos";
        views.setTextViewText(R.id.widget_label,title);
        views.setTextColor(R.id.widget_label,context.getResources().getColor(R.color.white));
        final RemoteViews finalViews = views;
        // When this listener fires it sets a colour filter from ThemeManager.getColor() on the
        // header and footer of this same RemoteViews object; a new listener is registered on every
        // updateWidget call.
        LiveViewManager.registerView(LiveViewType.THEME, context, new RefreshListener() {
            @Override
            public void refresh(String data) {
                finalViews.setInt(R.id.header_background,"setColorFilter",ThemeManager.getColor());
                finalViews.setInt(R.id.footer_background,"setColorFilter",ThemeManager.getColor());
            }
        });

        Intent itStartConversation = new Intent(context, WidgetReciverEventActivity.class);

        // Both PendingIntents here use request code 0, and they stay separate only because this
        // one carries the add-favourite action and the template has none; without that difference
        // FLAG_UPDATE_CURRENT would make them one shared PendingIntent.
        itStartConversation.setAction(MainActivity.addFavoriteContactAction);
        // On click add contact
        PendingIntent piStartConversation = PendingIntent.getActivity(context, 0,
                itStartConversation, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.sync,piStartConversation);

        // Template for clicks on list items
        itStartConversation=new Intent(context, WidgetReciverEventActivity.class);
        piStartConversation = PendingIntent.getActivity(context, 0,
                itStartConversation, PendingIntent.FLAG_UPDATE_CURRENT);

        // A click on a list item fires this template merged with that item's fill-in intent, so
        // item-specific data must come from the adapter side.
        views.setPendingIntentTemplate(R.id.conversation_list, piStartConversation);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    public static void notifyDatasetChanged(Context context) {
        if (context != null) {
            Log.v("WidgetProvider", "notifyDatasetChanged");
            Intent intent = new Intent("cu.obtetia.qvacall.intent.action.ACTION_NOTIFY_DATASET_CHANGED");
            context.sendBroadcast(intent);
        }
    }

    /**
     * When the registered listener fires, it redraws every placed instance at its current size and
     * then broadcasts the reload so the lists refill; the broadcast call is made even when context
     * is null, where notifyDatasetChanged simply does nothing.
     */
    public static void registerThemeRefresh(final Context context){
        LiveViewManager.registerView(LiveViewType.THEME, context, new RefreshListener() {
            @Override
            public void refresh(String data) {
                if (context != null) {
                    AppWidgetManager am = AppWidgetManager.getInstance(context);
                    int[] awIds = am.getAppWidgetIds(new ComponentName(context, FavoriteListProvider.class));
                    for (int appWidgetId: awIds) {
                        updateWidget(context, appWidgetId, getWidgetSizeCategory(am, appWidgetId));
                    }
                }
                notifyDatasetChanged(context);
            }
        });
    }
}
