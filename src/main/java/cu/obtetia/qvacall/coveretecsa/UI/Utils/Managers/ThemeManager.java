package cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.view.colorpicker.ColorPickerPalette;
import cu.obtetia.qvacall.coveretecsa.UI.view.colorpicker.ColorSwatchView;

import java.util.Locale;

/**
 * The app's theme: a background (light, dark or black) and a theme colour picked from PALETTE,
 * with the text colours that go on each. Both are kept in the default SharedPreferences under
 * the keys of LiveViewType.BACKGROUND (the theme's name, as the list preference stores it) and
 * LiveViewType.THEME (the colour as an int); writing them there refreshes the live views.
 * Until init runs, the light background and the default colour are used.
 */
public class ThemeManager {

    public enum Theme {
        LIGHT, DARK, BLACK;

        /**
         * Reads a stored value: the theme's name in any case. Anything else, null included, is
         * LIGHT.
         */
        public static Theme fromString(String value) {
            if (value != null) {
                for (Theme theme : values()) {
                    if (theme.name().equalsIgnoreCase(value.trim()))
                        return theme;
                }
            }
            return LIGHT;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    /** Material blue; the colour used until the user picks one. It is in PALETTE. */
    public static final int DEFAULT_COLOR = 0xFF2196F3;

    /** The colours offered by the colour pickers, four to a row. */
    public static final int[] PALETTE = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
            0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFFFC107,
            0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B
    };

    /**
     * A colour whose perceived brightness (0 to 1) is above this carries dark text; others white.
     */
    private static final double LIGHT_COLOR_BRIGHTNESS = 0.7;

    private static SharedPreferences preferences;
    private static Theme theme = Theme.LIGHT;
    private static int color = DEFAULT_COLOR;

    /**
     * Reads the stored theme and colour. AppController calls it at start.
     */
    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        reload();
    }

    /**
     * Re-reads the stored theme and colour, so a value written by other code (a settings restore)
     * is seen. LiveViewManager calls it before it refreshes views for either key.
     */
    static void reload() {
        if (preferences == null)
            return;
        theme = Theme.fromString(preferences.getString(LiveViewType.BACKGROUND.getKey(),
                (String) LiveViewType.BACKGROUND.getDefaultValue()));
        color = preferences.getInt(LiveViewType.THEME.getKey(), DEFAULT_COLOR);
    }

    /**
     * Applies the theme at once and stores it (needs init), which refreshes the BACKGROUND views.
     */
    public static void setTheme(Theme newTheme) {
        theme = newTheme;
        if (preferences != null)
            preferences.edit().putString(LiveViewType.BACKGROUND.getKey(), newTheme.toString()).apply();
    }

    /**
     * Applies the colour at once and stores it, which refreshes the THEME views.
     */
    public static void setColor(Context context, int newColor) {
        color = newColor;
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt(LiveViewType.THEME.getKey(), newColor).apply();
    }

    /**
     * Shows PALETTE with the current colour checked; picking one stores it and closes the dialog.
     */
    public static void showColorPickerDialog(final Context context) {
        final ColorPickerPalette palette = new ColorPickerPalette(context);
        final AlertDialog[] dialog = new AlertDialog[1];
        palette.setup(1, 4, new ColorSwatchView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selected) {
                setColor(context, selected);
                palette.setColors(PALETTE, selected);
                dialog[0].dismiss();
            }
        });
        palette.setColors(PALETTE, color);
        dialog[0] = new AlertDialog.Builder(context)
                .setTitle("Color del tema")
                .setView(palette)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog[0].show();
    }

    public static Theme getTheme() {
        return theme;
    }

    /** The theme colour. */
    public static int getColor() {
        return color;
    }

    /** The theme colour, the same as getColor. */
    public static int getThemeColor() {
        return color;
    }

    public static int getBackgroundColor() {
        switch (theme) {
            case DARK:
                return 0xFF303030;
            case BLACK:
                return 0xFF000000;
            default:
                return 0xFFFAFAFA;
        }
    }

    /** Text and icons drawn on the theme colour: dark on a light colour, else white. */
    public static int getTextOnColorPrimary() {
        return isLightColor(color) ? 0xFF212121 : 0xFFFFFFFF;
    }

    /** Less prominent text on the theme colour: the primary one, partly transparent. */
    public static int getTextOnColorSecondary() {
        return isLightColor(color) ? 0x8A000000 : 0xB3FFFFFF;
    }

    /** Less prominent text on the background, opaque. */
    public static int getTextOnBackgroundSecondary() {
        return theme == Theme.LIGHT ? 0xFF757575 : 0xFFB3B3B3;
    }

    private static boolean isLightColor(int c) {
        double brightness = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return brightness > LIGHT_COLOR_BRIGHTNESS;
    }
}
