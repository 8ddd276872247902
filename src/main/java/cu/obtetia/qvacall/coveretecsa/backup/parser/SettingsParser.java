/*
 * Sets up SimpleParser for Settings.System rows under the tag "setting", with the NAME and VALUE
 * columns, the system settings URI, NAME as the separate column array and a true flag.
 */
package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.content.Context;
import android.provider.Settings;

import cu.obtetia.qvacall.R;

public class SettingsParser extends SimpleParser {
    public static final String NAME = "settings";
    public static final int NAMEID = R.string.settings;

    public SettingsParser(Context context, ImportTask task) {
        super(context, "setting", new String[]{Settings.System.NAME, Settings.System.VALUE},
                Settings.System.CONTENT_URI, task, new String[]{Settings.System.NAME}, true);
    }
}
