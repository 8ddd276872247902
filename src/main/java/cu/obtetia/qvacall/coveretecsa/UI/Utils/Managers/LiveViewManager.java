package cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets views, fragments, activities and adapters follow the live settings (LiveViewType). A
 * listener is called once when it registers, so it sets its view up, and again with the key
 * each time that setting changes in the default SharedPreferences (after init).
 * Registrations are grouped by their parent. Listeners usually reference their parent, so the
 * groups of an activity, of its views and of its fragments (or of fragments no longer attached) are dropped when an
 * activity is destroyed. A listener registered without a parent lives as long as the app.
 */
public class LiveViewManager {

    private static class Registration {
        final List<LiveViewType> types;
        final RefreshListener listener;

        Registration(List<LiveViewType> types, RefreshListener listener) {
            this.types = types;
            this.listener = listener;
        }
    }

    private static final Map<Object, List<Registration>> registrations = new WeakHashMap<>();
    private static final List<Registration> unparented = new ArrayList<>();
    private static SharedPreferences preferences;
    private static boolean lifecycleWatched;

    /**
     * SharedPreferences holds its listeners weakly, so this one is kept in a static field.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    for (LiveViewType type : LiveViewType.values()) {
                        if (type.getKey().equals(key)) {
                            refreshViews(type);
                        }
                    }
                }
            };

    /**
     * Starts listening to the default SharedPreferences of the app, and to the destruction of its
     * activities. Calling it again moves the preference listener to the new context's preferences.
     */
    public static void init(Context context) {
        if (preferences != null)
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        Context app = context.getApplicationContext();
        if (!lifecycleWatched && app instanceof Application) {
            lifecycleWatched = true;
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle bundle) { }
                @Override public void onActivityStarted(Activity activity) { }
                @Override public void onActivityResumed(Activity activity) { }
                @Override public void onActivityPaused(Activity activity) { }
                @Override public void onActivityStopped(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    unregisterDestroyed(activity);
                }
            });
        }
    }

    /**
     * Registers a listener for one setting, owned by parent (null is allowed). A parent may
     * register any number of listeners; each is kept.
     */
    public static void registerView(LiveViewType type, Object parent, RefreshListener listener) {
        Registration registration = new Registration(Arrays.asList(type), listener);
        synchronized (registrations) {
            List<Registration> list = registrations.get(parent);
            if (list == null) {
                list = new ArrayList<>();
                registrations.put(parent, list);
            }
            list.add(registration);
        }
        listener.refresh(type.getKey());
    }

    /**
     * Registers one listener for several settings, without a parent. It is called once now, with
     * the first type's key, and then once for each change of any of the types.
     */
    public static void registerView(RefreshListener listener, LiveViewType... types) {
        Registration registration = new Registration(Arrays.asList(types), listener);
        synchronized (registrations) {
            unparented.add(registration);
        }
        if (types.length > 0)
            listener.refresh(types[0].getKey());
    }

    /**
     * Calls every listener registered for the type. The list is copied first, so a listener may
     * register others while it runs.
     */
    private static void refreshViews(LiveViewType type) {
        List<Registration> toRefresh = new ArrayList<>();
        synchronized (registrations) {
            for (List<Registration> list : registrations.values()) {
                for (Registration registration : list) {
                    if (registration.types.contains(type))
                        toRefresh.add(registration);
                }
            }
            for (Registration registration : unparented) {
                if (registration.types.contains(type))
                    toRefresh.add(registration);
            }
        }
        // The theme's colours are recomputed before any view reads them.
        if (type == LiveViewType.THEME || type == LiveViewType.BACKGROUND)
            ThemeManager.reload();
        for (Registration registration : toRefresh) {
            registration.listener.refresh(type.getKey());
        }
    }

    /**
     * Drops the listeners of the destroyed activity, of views shown in it, and of fragments that
     * are no longer attached to any activity.
     */
    private static void unregisterDestroyed(Activity activity) {
        synchronized (registrations) {
            Iterator<Object> parents = registrations.keySet().iterator();
            while (parents.hasNext()) {
                Object parent = parents.next();
                if (parent == activity
                        || (parent instanceof View && activityOf(((View) parent).getContext()) == activity)
                        || (parent instanceof android.support.v4.app.Fragment
                            && gone(((android.support.v4.app.Fragment) parent).getActivity(), activity))
                        || (parent instanceof android.app.Fragment
                            && gone(((android.app.Fragment) parent).getActivity(), activity))) {
                    parents.remove();
                }
            }
        }
    }

    /**
     * A fragment is dropped with its activity (the callback comes before the activity destroys its
     * fragments) or once it is attached to none.
     */
    private static boolean gone(Activity fragmentActivity, Activity destroyed) {
        return fragmentActivity == null || fragmentActivity == destroyed;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
