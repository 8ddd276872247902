package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.DBManagerActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.SearchProviderActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Directory;

/**
 * The directory search screen finds a number (its details open at once), a name and an
 * address (a results list whose rows open their details), and says when a number is not found.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectorySearchTest {

    /** Nothing in the program opens SearchFragment; this plain screen hosts it. */
    public static class Host extends AppCompatActivity {
        @Override protected void onCreate(Bundle state) {
            Preferences.Init(this);
            setTheme(Preferences.getStyle());
            super.onCreate(state);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.content_frame);
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new SearchFragment()).commitNow();
        }
    }

    private Host host;

    @Test
    public void numberNameAndAddressFindTheirRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("custom_Province", "Villa Clara").commit();
        Directory.install(app);
        host = Robolectric.buildActivity(Host.class).setup().get();

        search(R.id.busq_num, R.id.etnumero, "58765432");
        View details = DialogManager.getInstance().currentDialog.getHolderView();
        assertNotNull(find(details, "Luis Gomez Diaz"));
        assertNotNull(find(details, "Calle 23 No 7, Vedado"));
        search(R.id.busq_num, R.id.etnumero, "51111111");
        assertEquals("No encontrado", ShadowToast.getTextOfLatestToast());

        RecyclerView rows = results(search(R.id.busq_name, R.id.etname, "Marta"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Marta Ruiz Leon", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.frontLayout).performClick();
        assertNotNull(find(DialogManager.getInstance().currentDialog.getHolderView(), "Marti 12, Santa Clara"));

        Intent byAddress = search(R.id.busq_adress, R.id.etadress1, "Vedado");
        Robolectric.buildActivity(SearchProviderActivity.class, byAddress).setup(); // unlicensed: one search each ten minutes
        assertEquals(app.getString(R.string.license_search_restriction_message), ShadowToast.getTextOfLatestToast());
        Preferences.setlastespecialfunctiontime(System.currentTimeMillis() - 11 * 60 * 1000);
        rows = results(byAddress);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Luis Gomez Diaz", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    /**
     * The main screen's directory entry (DBManagerActivity, past the copy check): with the schema that the
     * directory app sends, a name and a number (typed without the mobile code) find their rows, which open
     * their details; no match shows the empty view.
     */
    @Test
    public void directoryManagerFindsNameAndNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Directory.install(app);
        Directory.sendSchema(app);
        DBManagerActivity screen = Robolectric.buildActivity(DBManagerActivity.class).setup().get();
        DbManagerFragment fragment = (DbManagerFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView rows = screen.findViewById(R.id.mList);
        assertEquals(2, settle(rows, () -> { }).getAdapter().getItemCount());

        assertEquals("Marta Ruiz Leon", ((TextView) settle(rows, () -> fragment.searchView.setQuery("Marta", true)).getChildAt(0).findViewById(R.id.name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.frontLayout).performClick();
        ShadowLooper.idleMainLooper();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        details.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        details.layout(0, 0, 480, 1600);
        assertNotNull(find(details, "Marti 12, Santa Clara"));
        assertNotNull(find(details, "5352223344"));

        assertEquals("5358765432", ((TextView) settle(rows, () -> fragment.searchView.setQuery("58765432", true)).getChildAt(0).findViewById(R.id.number)).getText().toString());

        assertEquals(0, settle(rows, () -> fragment.searchView.setQuery("Zoila", true)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals("Sin resultados", screen.getTitle().toString());
    }

    /** Runs the action and waits for the loader (a background query) to hand the list its rows; lays it out. */
    private static RecyclerView settle(RecyclerView list, Runnable action) throws InterruptedException {
        boolean[] loaded = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { loaded[0] = true; }
        });
        action.run();
        for (int i = 0; i < 250 && !loaded[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the first load waits 50 ms
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Picks the kind of search, types the term and taps search; returns the screen it opens, if any. */
    private Intent search(int kind, int field, String term) {
        View root = host.findViewById(R.id.content_frame);
        root.findViewById(kind).performClick();
        ((EditText) root.findViewById(field)).setText(term);
        root.findViewById(R.id.btn_search).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(host).getNextStartedActivity();
    }

    /** Starts the results screen and waits for its list (the loader queries on a background thread). */
    private static RecyclerView results(Intent intent) throws Exception {
        SearchProviderActivity screen = Robolectric.buildActivity(SearchProviderActivity.class, intent).setup().get();
        return Drive.loadedList(screen.getWindow().getDecorView(), R.id.mList, 1);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
