/*
 * Shows the stored events whose end date is still ahead of now, and lets the user refresh them
 * from the network with a floating button. Preferences act as the shared store: loadEvents reads
 * the saved list, filters it with filterUpcomingEvents and hands it to the adapter, while the
 * button's response callback saves the new data as a string and then calls loadEvents again.
 * onCreate must build the list and adapter in setupList before the first loadEvents, since
 * loadEvents calls adapter.setNewData. Leaving through the home arrow or the back key sets result
 * code 0.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.ConnectivityManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.Requests.VolleyRequestReceiver;
import cu.obtetia.qvacall.coveretecsa.Phone.Requests.VolleyRequestServices;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.EMEventos;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.EventsAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.OnEventsResponseListener;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EMEventsDetailsActivity extends BaseActivity2 {
    FloatingActionButton btnExport;
    RecyclerView eventsList;
    EventsAdapter adapter;
    /**
     * Starts as an empty list so that setupList can hand the adapter a non-null list; loadEvents
     * later replaces this reference with a new filtered list.
     */
    List<EMEventos> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_portal_wifi_details);
        showBackButton(true);
        setTitle("Eventos");
        // setupList creates the adapter, so it has to run before loadEvents, which calls
        // adapter.setNewData.
        setupList();

        loadEvents();

        // The theme listener is registered with an empty refresh body, so a theme change does not
        // update this screen.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String value) {

            }
        });

        btnExport = (FloatingActionButton) findViewById(R.id.btn_export);
        btnExport.setImageDrawable(getResources().getDrawable(R.drawable.ic_update));
        // From API 21 the button background is tinted through its tint list; older versions call
        // mutate() on the background drawable before adding a SRC_ATOP color filter, so that other
        // views sharing that drawable's state keep their color.
        if (Build.VERSION.SDK_INT >= 21)
            btnExport.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
        else {
            Drawable drawable = btnExport.getBackground();
            if (drawable != null)
                drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
        }
        btnExport.setOnClickListener(v -> {
            // Without a connection no request is started and only a toast is shown.
            if (ConnectivityManager.isOnline(EMEventsDetailsActivity.this)) {
                VolleyRequestServices
                        .Companion
                        .start(
                                EMEventsDetailsActivity.this,
                                new OnEventsResponseListener() {
                                    @Override
                                    public void onResponse(int resultCode, Bundle data) {
                                        try {
                                            // If the bundle has no value under the result key, s
                                            // is null and toString throws; that exception, and any
                                            // other from saving or reloading, is caught and its
                                            // text is shown in a toast.
                                            Serializable s = data.getSerializable(VolleyRequestReceiver.Companion.getResultKey());
                                            String os = s.toString();

                                            Preferences.setEMEventos(EMEventsDetailsActivity.this, os);
                                            // Reloading right after saving makes the list show the
                                            // new data, filtered the same way as at startup.
                                            loadEvents();

                                        } catch (Exception ex) {
                                            Utils.shownToast(EMEventsDetailsActivity.this, ex.toString());
                                        }
                                    }
                                });
            } else {
                Utils.shownToast(EMEventsDetailsActivity.this, "Debe estar ONLINE para poder actualizar la lista de eventos");
            }
        });
    }

    private void loadEvents() {
        events = Preferences.getEMEventos(EMEventsDetailsActivity.this);
        events = filterUpcomingEvents(events);
        adapter.setNewData(events);
    }

    /**
     * Keeps an event only when now is strictly earlier than its end_date, parsed as yyyy-MM-dd at
     * midnight in the default time zone. An event ending today parses to midnight this morning,
     * which has already passed, so it is dropped; one ending tomorrow is kept. If parsing fails,
     * endDate keeps the instant it was created, which is never later than currentDate, so that
     * event is dropped too.
     */
    public ArrayList<EMEventos> filterUpcomingEvents(List<EMEventos> list) {
        ArrayList<EMEventos> upcomingEvents = new ArrayList<>();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        for (EMEventos event : list) {
            String strDate = event.getEnd_date();
            Calendar endDate = Calendar.getInstance();
            try {
                endDate.setTime(sdf.parse(strDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Taken fresh for each event, after endDate, which is why an unparsed date can never
            // count as upcoming.
            Calendar currentDate = Calendar.getInstance();
            if (currentDate.getTimeInMillis() < endDate.getTimeInMillis()) {
                upcomingEvents.add(event);
            }
        }
        return upcomingEvents;
    }

    private void setupList() {
        eventsList = (RecyclerView) findViewById(R.id.detailsList);
        eventsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the empty events list; real data arrives only through setNewData
        // in loadEvents.
        adapter = new EventsAdapter(events);
        adapter.openLoadAnimation();

        eventsList.setAdapter(adapter);
        adapter.bindToRecyclerView(eventsList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        switch (item.getItemId()) {
            case android.R.id.home:
                // The same result code 0 is set here and in onBackPressed, so the caller cannot
                // tell the two exits apart.
                setResult(0);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }
}
