package cu.obtetia.qvacall.coveretecsa.UI.Fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.view.colorpicker.ColorSwatchView;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** A bare screen to inflate the preference XML into. */
    public static class Host extends PreferenceActivity {
    }

    @Test
    public void backgroundChosenOnTheAppearanceScreenIsReadAndKeptAfterRestart() {
        PreferenceActivity screen = Robolectric.setupActivity(Host.class);
        screen.addPreferencesFromResource(R.xml.apariencia_pref);
        ListPreference background = (ListPreference) screen.findPreference("pref_key_background");
        int dark = Arrays.asList(background.getEntries()).indexOf("Oscuro");
        background.setValue(background.getEntryValues()[dark].toString());

        ThemeManager.init(screen);
        assertEquals(ThemeManager.Theme.DARK, ThemeManager.getTheme());
        assertEquals(0xFF303030, ThemeManager.getBackgroundColor());
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("pref_key_background", null));
    }

    @Test
    public void colourPickedFromTheThemeDialogIsAppliedAndStored() {
        PreferenceActivity screen = Robolectric.setupActivity(Host.class);
        ThemeManager.init(screen);
        ThemeManager.showColorPickerDialog(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // The tenth colour of the palette is green; its swatch reads "Color 10".
        findSwatch(dialog.getWindow().getDecorView(), "Color 10").performClick();

        assertEquals(ThemeManager.PALETTE[9], ThemeManager.getColor());
        assertFalse(dialog.isShowing());
        ThemeManager.init(screen);
        assertEquals(0xFF4CAF50, ThemeManager.getColor());
    }

    /** The swatch of the colour dialog with this description. */
    public static View findSwatch(View view, String description) {
        if (view instanceof ColorSwatchView && description.contentEquals(view.getContentDescription()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSwatch(((ViewGroup) view).getChildAt(i), description);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
