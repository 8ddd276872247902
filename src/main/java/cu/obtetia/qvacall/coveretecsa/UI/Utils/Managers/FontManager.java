package cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;

/**
 * The font settings (family, weight, size) kept in the default SharedPreferences under the keys
 * of LiveViewType.FONT_FAMILY, FONT_WEIGHT and FONT_SIZE, as list-preference strings, and what
 * they give for each kind of text. The kind is an int, one of the TEXT_TYPE constants; any other
 * value is taken as primary text.
 */
public class FontManager {

    /** Ordinary text on the background. */
    public static final int TEXT_TYPE_PRIMARY = 0;
    /** Text that stands out: heavier, in the theme colour. */
    public static final int TEXT_TYPE_HIGHLIGHT = 2;
    /** Less prominent (or disabled) text: smaller, in the background's secondary colour. */
    public static final int TEXT_TYPE_SECONDARY = 3;
    /** Button labels, drawn on the theme colour. */
    public static final int TEXT_TYPE_BUTTON = 7;

    /** Added to a text's base size for the size setting "0" (small) to "3" (largest), in sp. */
    private static final int[] SIZE_STEPS = {-2, 0, 2, 4};

    /** TypefaceManager.FAMILY_ROBOTO or FAMILY_AVENIR. */
    public static int getFontFamily(Context context) {
        return readInt(context, LiveViewType.FONT_FAMILY);
    }

    /**
     * The chosen weight (TypefaceManager.WEIGHT_*); heavy text is one step heavier, bold at most.
     */
    public static int getFontWeight(Context context, boolean heavy) {
        int weight = readInt(context, LiveViewType.FONT_WEIGHT);
        return heavy ? Math.min(weight + 1, TypefaceManager.WEIGHT_BOLD) : weight;
    }

    public static boolean getIsFontHeavy(int type) {
        return type == TEXT_TYPE_HIGHLIGHT || type == TEXT_TYPE_BUTTON;
    }

    /** In sp: 14 for secondary text and buttons, 16 for the rest, moved by the size setting. */
    public static int getTextSize(Context context, int type) {
        int base = type == TEXT_TYPE_SECONDARY || type == TEXT_TYPE_BUTTON ? 14 : 16;
        return base + SIZE_STEPS[readInt(context, LiveViewType.FONT_SIZE)];
    }

    public static int getTextColor(Context context, int type) {
        switch (type) {
            case TEXT_TYPE_HIGHLIGHT:
                return ThemeManager.getColor();
            case TEXT_TYPE_SECONDARY:
                return ThemeManager.getTextOnBackgroundSecondary();
            case TEXT_TYPE_BUTTON:
                return ThemeManager.getTextOnColorPrimary();
            default:
                return ThemeManager.getTheme() == ThemeManager.Theme.LIGHT ? 0xDE000000 : 0xFFFFFFFF;
        }
    }

    private static int readInt(Context context, LiveViewType type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(preferences.getString(type.getKey(), (String) type.getDefaultValue()));
    }
}
