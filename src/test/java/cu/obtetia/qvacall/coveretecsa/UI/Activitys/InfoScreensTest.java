package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.SearchFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.view.LegalTextView;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aboutLegalQuestionsAndFilterOpenAndShowWhatTheirCodeFillsIn() {
        MainActivity main = Drive.mainScreen();
        Predicate<Activity> about = a -> "Acerca de".contentEquals(a.getTitle())
                && Drive.findText(a.getWindow().getDecorView(), "Sin Licencia (Solicítela presionando aquí)") != null
                && Drive.findText(a.getWindow().getDecorView(), "Versión: 1.0 (gplay)") != null;
        Predicate<Activity> legal = a -> ((TextView) a.findViewById(R.id.legal_text)).getText().toString()
                .equals(((LegalTextView) a.findViewById(R.id.legal_text)).legalText) && "Términos de uso".contentEquals(a.getTitle());
        Predicate<Activity> questions = a -> "file:///android_asset/cuestions.html"
                .equals(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        // {the drawer item or the key on the settings' "Acerca de" page, the screen, what it shows}
        Object[][] screens = {
                {R.id.nav_about, AboutActivity.class, about},
                {"pref_key_legal_appearance", LegalActivity.class, legal},
                {"pref_key_questions_appearance", QuestionsDialogActivity.class, questions},
        };
        for (Object[] screen : screens) {
            Activity from = main;
            if (screen[0] instanceof Integer) {
                Drive.drawer(main, (Integer) screen[0]);
            } else {
                PreferenceFragment page = Drive.settingsCategory(main, "pref_key_acercade_appearance");
                Drive.clickPreference(page, (String) screen[0]);
                from = page.getActivity();
            }
            Activity opened = Drive.next(from, (Class<Activity>) screen[1]);
            assertTrue(screen[1].toString(), ((Predicate<Activity>) screen[2]).test(opened));
        }

        // The number filter, opened from its label on the directory search, shows the stored filter, saves the new one and the label shows it.
        SearchFragment.filterNumber = new SearchQuery();
        SearchFragment.filterNumber.setPrefix("52");
        Preferences.setProvince(main, "Villa Clara"); // as the welcome wizard sets it
        DialogSearchActivity search = Robolectric.buildActivity(DialogSearchActivity.class).setup().get();
        TextView label = search.findViewById(R.id.tvnumber_filter);
        Drive.tap(label);
        FilterDialogActivity dialog = Drive.next(search, FilterDialogActivity.class);
        assertEquals("52", ((EditText) dialog.findViewById(R.id.comienza)).getText().toString());
        ((EditText) dialog.findViewById(R.id.termina)).setText("7");
        dialog.findViewById(R.id.btn_guardar).performClick();
        assertEquals("Número 52*|*7", label.getText().toString());
        assertTrue(dialog.isFinishing());
    }
}
