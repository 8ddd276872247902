package cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void pickedColourAndThemeAreStoredAndRefreshTheViews() {
        Context app = RuntimeEnvironment.getApplication();
        ThemeManager.init(app);
        LiveViewManager.init(app);
        final List<Integer> textColours = new ArrayList<>();
        Object parent = new Object();
        LiveViewManager.registerView(LiveViewType.THEME, parent, new RefreshListener() {
            @Override
            public void refresh(String key) {
                textColours.add(ThemeManager.getTextOnColorPrimary());
            }
        });

        // Amber is a light colour, so the text on it turns dark.
        ThemeManager.setColor(app, 0xFFFFC107);
        ThemeManager.setTheme(ThemeManager.Theme.fromString("Black"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0xFFFFFFFF, 0xFF212121), textColours);

        ThemeManager.init(app);
        assertEquals(0xFFFFC107, ThemeManager.getColor());
        assertEquals(ThemeManager.Theme.BLACK, ThemeManager.getTheme());
        assertEquals(0xFF000000, ThemeManager.getBackgroundColor());
    }
}
