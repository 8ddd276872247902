package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

/**
 * The live settings that views can follow through LiveViewManager. Each one is a key of the
 * default SharedPreferences; a change to that key refreshes every view registered for it.
 * The default value has the type the key is stored with.
 */
public enum LiveViewType {
    /** The theme colour, stored as an int by ThemeManager.setColor. */
    THEME("pref_key_theme", ThemeManager.DEFAULT_COLOR),
    /** The light, dark or black background, stored as the list preference's string. */
    BACKGROUND("pref_key_background", "light"),
    TINTED_STATUS("pref_key_status_tint", true),
    TINTED_NAV("pref_key_navigation_tint", false),
    FONT_FAMILY("pref_key_font_family", "0"),
    FONT_SIZE("pref_key_font_size", "1"),
    FONT_WEIGHT("pref_key_font_weight", "1");

    private final String key;
    private final Object defaultValue;

    LiveViewType(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
