package cu.obtetia.qvacall;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start, under Robolectric as its host: Robolectric creates the Application that the
 * manifest names (AppController), then the launcher activity is started as Android resolves it, and
 * each screen that it opens in turn is started too. Prints what each screen shows.
 * Not a test of its own (surefire's default names leave it out): run it with
 * {@code mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) System.out.println("   (the manifest names no launcher activity in the build)");
        for (int screens = 0; intent != null && screens < 3; screens++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            ShadowLooper.idleMainLooper();
            show(activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        assertNotNull("no activity to start", intent.getComponent());
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
        }
    }
}
