/*
 * Tints a ListView's vertical scrollbar thumb with a faint version of the theme's secondary text
 * color. It reaches the thumb through reflection on View's internal scroll cache.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScrollBarStyler {
    public static void styleScrollbar(Context context, ListView listView) {
        // A null context or list makes the call do nothing.
        if (context != null) {
            if (listView != null) {
                try {
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.scrollbar);
                    // Keeps the RGB of the theme's secondary text color and uses an alpha of 64
                    // out of 255, about a quarter opacity.
                    drawable.setColorFilter(Color.argb(64, Color.red(ThemeManager.getTextOnBackgroundSecondary()), Color.green(ThemeManager.getTextOnBackgroundSecondary()), Color.blue(ThemeManager.getTextOnBackgroundSecondary())), PorterDuff.Mode.SRC_ATOP);
                    // the thumb drawable is only reachable through the view's hidden scroll cache
                    Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
                    scrollCacheField.setAccessible(true);
                    Object scrollCache = scrollCacheField.get(listView);
                    // The field and method are looked up on the runtime classes. If any of them is
                    // missing or inaccessible, the exception is caught below and the default thumb
                    // stays.
                    Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
                    scrollBarField.setAccessible(true);
                    Object scrollBar = scrollBarField.get(scrollCache);
                    Method declaredMethod = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", new Class[]{Drawable.class});
                    declaredMethod.setAccessible(true);
                    declaredMethod.invoke(scrollBar, new Object[]{drawable});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
