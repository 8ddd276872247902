/*
 * Supplies the rows of a home-screen list widget that shows favorite contacts. onGetViewFactory
 * initializes Preferences and builds a WidgetFactory for the requesting widget. The widget host
 * then calls onDataSetChanged to reload every favorite from the database, followed by getCount and
 * getViewAt to build one row per contact. One static lock serializes reloading and row building
 * across all factories, so a row is never read while the list is being replaced. Each row carries
 * a fill-in intent with the contact's name and number for the widget's click handling.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Helper.FavoriteContactDbHelper;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FavoriteListService extends RemoteViewsService {
    private static final String TAG = "WidgetService";
    /**
     * Static, so it is shared by every WidgetFactory in the process, not just per widget.
     */
    private static final Object sWidgetLock = new Object();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.v(TAG, "onGetViewFactory intent: " + intent);
        Preferences.Init(getApplicationContext());
        return (new WidgetFactory(getApplicationContext(), intent));
    }

    private static class WidgetFactory implements RemoteViewsFactory {

        private static final int MAX_CONVERSATIONS_COUNT = 25;
        private final Context mContext;
        private final int mAppWidgetId, mSmallWidget;
        private final AppWidgetManager mAppWidgetManager;
        private int mUnreadConvCount;
        private boolean mShouldShowViewMore;

        private List<FavoriteContact> listItemList = new ArrayList<>();

        public WidgetFactory(Context context, Intent intent) {
            mContext = context;
            // Falls back to INVALID_APPWIDGET_ID when the intent names no widget; onLoadComplete
            // then updates that id.
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // A value of 0, which is also the result when the extra is missing, shows avatars; any
            // non-zero value hides them.
            mSmallWidget = intent.getIntExtra("small_widget", 0);
            mAppWidgetManager = AppWidgetManager.getInstance(context);
            Log.v(TAG, "WidgetFactory intent: " + intent + "widget id: " + mAppWidgetId);
        }

        @Override
        public void onCreate() {

            Log.v(TAG, "onCreate");
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onDataSetChanged() {

            Log.v(TAG, "onDataSetChanged");
            // The list is cleared before querying. If the query throws SQLException it stays
            // empty, so the widget shows no rows and onLoadComplete is skipped.
            synchronized (sWidgetLock) {

                this.listItemList.clear();

                try {
                    FavoriteContactDbHelper ffc = new FavoriteContactDbHelper(mContext);
                    // The cleared list is replaced by the list the query returns, so the reference
                    // changes on every reload.
                    listItemList = ffc.getFavoriteDao().queryForAll();
                    this.onLoadComplete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        public int getCount() {

            Log.v(TAG, "getCount");

            synchronized (sWidgetLock) {

                // Read under the same lock as onDataSetChanged, so the count matches the list that
                // getViewAt will index.
                int count = listItemList.size();

                return count;
            }

        }

        @Override
        public RemoteViews getViewAt(int position) {

            Log.v(TAG, "getViewAt position: " + position);

            synchronized (sWidgetLock) {

                final RemoteViews listItem = new RemoteViews(mContext.getPackageName(),
                        R.layout.favorite_list_item_widget);

                final FavoriteContact item = (FavoriteContact) listItemList.get(position);

                listItem.setTextViewText(R.id.name, item.getName());

                listItem.setTextViewText(R.id.snippet, item.getNumber());

                // Large widgets show a circular photo from the stored photo Uri when there is one,
                // or a generated thumbnail built from number and name otherwise.
                if (mSmallWidget == 0) {
                    listItem.setViewVisibility(R.id.avatar, View.VISIBLE);


                    if (item.getPhotouri() != null){
                                listItem.setImageViewBitmap(R.id.avatar, Utils.createCircleBitmapFromBitmap(Utils.GetBitmapfromUri(mContext,item.getPhotouri())));
                    }else{
                        listItem.setImageViewBitmap(R.id.avatar, ThumbnailCache.getThumbnail(item.getNumber(),item.getName()));
                    }

                } else {
                    listItem.setViewVisibility(R.id.avatar, View.GONE);
                }

                listItem.setTextColor(R.id.name, mContext.getResources().getColor(R.color.black));
                listItem.setTextColor(R.id.snippet, mContext.getResources().getColor(R.color.black));

                // Only the fill-in part is set here; the host merges it into the list's
                // pending-intent template when the row is tapped.
                final Intent fillIntent = new Intent();
                fillIntent.setAction(MainActivity.openContactPopupAction);
                fillIntent.putExtra("extra1",item.getName());
                fillIntent.putExtra("extra2",item.getNumber());
                // The click target is the R.id.conversation view of the row layout, so taps
                // elsewhere in the row do nothing.
                listItem.setOnClickFillInIntent(R.id.conversation, fillIntent);



                return listItem;
            }
        }

        @Override
        public RemoteViews getLoadingView() {
            // Shown by the host in place of rows that are still being built.
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_loading);
            views.setTextViewText(R.id.loading_text, "Cargando...");

            return views;
        }

        /**
         * Sends a partial update with a bare favorite_list_widget RemoteViews, which leaves the
         * widget's existing views and actions in place.
         */
        private void onLoadComplete() {

            Log.v(TAG, "onLoadComplete");
            final RemoteViews widget = new RemoteViews(mContext.getPackageName(),
                    R.layout.favorite_list_widget);

            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, widget);
        }

        /**
         * Every row uses favorite_list_item_widget, so one view type is enough.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * The id is the row position; hasStableIds returning true lets the host treat the same
         * position as the same item across reloads.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
