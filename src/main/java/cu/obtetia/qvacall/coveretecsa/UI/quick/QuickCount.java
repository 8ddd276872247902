package cu.obtetia.qvacall.coveretecsa.UI.quick;

import android.content.Context;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import java.util.HashMap;
import java.util.Map;

/**
 * How many times each quick-action tile was tapped, by tile name. Saved as JSON by
 * Preferences.setQuickCount; the quick panel sorts its tiles by these counts.
 */
public class QuickCount {
    private Map<String, Integer> counts = new HashMap<>();

    /**
     * Every tile at 0.
     */
    public static QuickCount getDefault() {
        QuickCount quickCount = new QuickCount();
        quickCount.ReFill(null);
        return quickCount;
    }

    /**
     * Gives a count of 0 to the tiles that have none yet (tiles added since the counts were saved).
     */
    public void ReFill(Context context) {
        for (QuickModel model : QuickModel.values()) {
            if (!counts.containsKey(model.name()))
                counts.put(model.name(), 0);
        }
    }

    public Integer get(QuickModel model) {
        return counts.get(model.name());
    }

    /**
     * Counts one tap on the tile and saves the counts.
     */
    public void add(Context context, QuickModel model) {
        counts.put(model.name(), get(model) + 1);
        Preferences.setQuickCount(context, this);
    }
}
